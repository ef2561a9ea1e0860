#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the hand-written R.java.

Every resource that res/ ships is pinned to its number in com/ixnolia/library/R.java, so that
Debian's aapt gives it that same number. ids.xml declares each id that a layout or the Java code
uses. Run it from the project's root after adding or removing a resource.
"""
import glob
import os
import re
import sys

R_JAVA = "src/main/java/com/ixnolia/library/R.java"
RES = "src/main/res"
VALUES_SKIP = ("public.xml", "ids.xml")

r_ids = {}
kind = None
for line in open(R_JAVA):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+) = (-?\d+);", line)
    if m and kind:
        r_ids[(kind, m.group(1))] = int(m.group(2))

shipped = set()
for path in glob.glob(RES + "/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.splitext(os.path.basename(path))[0].split(".")[0]
    if folder == "values":
        if os.path.basename(path) in VALUES_SKIP:
            continue
        text = open(path, encoding="utf-8").read()
        for tag, res_name in re.findall(r"<(string-array|integer-array|array|string|style|dimen|integer)\s+name=\"([\w.]+)\"", text):
            shipped.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), res_name))
    else:
        shipped.add((folder, name))

ids = set()
sources = glob.glob(RES + "/*/*.xml") + glob.glob("src/main/java/**/*.java", recursive=True) \
    + glob.glob("stubs/src/main/java/**/*.java", recursive=True)
for path in sources:
    if path.endswith(R_JAVA) or os.path.basename(path) in VALUES_SKIP:
        continue
    text = open(path, encoding="utf-8", errors="replace").read()
    found = re.findall(r"@\+?id/(\w+)", text) if path.endswith(".xml") else \
        re.findall(r"(?<![\w.])R\.id\.(\w+)", text)
    ids.update(("id", n) for n in found)

missing = sorted(k for k in shipped | ids if k not in r_ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % k for k in missing))

head = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by pin-res-ids.py from R.java: do not edit. -->\n<resources>\n'
with open(RES + "/values/ids.xml", "w") as f:
    f.write(head)
    for _, n in sorted(ids):
        f.write('    <item type="id" name="%s"/>\n' % n)
    f.write("</resources>\n")
with open(RES + "/values/public.xml", "w") as f:
    f.write(head)
    for k in sorted(shipped | ids, key=lambda k: r_ids[k]):
        f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k[0], k[1], r_ids[k]))
    f.write("</resources>\n")
print("pinned %d resources, %d ids" % (len(shipped), len(ids)))
