/*
 * Feeds a list of community documents mixed with category header rows. Each row comes from a map
 * whose "isCat" entry decides the look: "Y" shows catName in bold on grey with the PDF icon
 * hidden, anything else shows docName in normal type on white with the icon visible.
 */
package com.ixnolia.myHOApro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolia.library.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Doumentadapter extends BaseAdapter {
    Context context;

   ArrayList<HashMap<String, String>> data;

    HashMap<String, String> resultp = new HashMap<String, String>();
    LayoutInflater inflater;

    public Doumentadapter(Context context,
                         ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map; callers must look up data by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;

        // Inflation happens only when no recycled row is offered, so every setting below is
        // reapplied each time to clear a reused row's old look.
        if (itemView==null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView= inflater.inflate(R.layout.communitydocuments, parent, false);

        }
        resultp = data.get(position);
        Boolean isCat = false;
        String docName = "";
        // Every map needs an "isCat" entry; a row without one throws here.
        if (resultp.get("isCat").equals("Y")) {
            isCat = true;
            docName = resultp.get("catName");
        } else {
                docName = resultp.get("docName");
        }
        itemView.setBackgroundColor((isCat)?Color.LTGRAY:Color.WHITE);
        TextView documents = (TextView) itemView.findViewById(R.id.txt_documents);
        documents.setText(docName);
        documents.setTypeface(null,(isCat)?Typeface.BOLD:Typeface.NORMAL);
        ImageView pdfimage = (ImageView) itemView.findViewById(R.id.img_pdf);
        pdfimage.setVisibility((isCat)?View.INVISIBLE:View.VISIBLE);


        return itemView;
    }
}
