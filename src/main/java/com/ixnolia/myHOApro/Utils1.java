package com.ixnolia.myHOApro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils1 {
	/**
	 * Copies is to os in 1 KB chunks until end of stream; neither stream is closed. A read or
	 * write error is passed on to the caller, wrapped in a RuntimeException.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;

        try
        {
            byte[] bytes=new byte[buffer_size];

            while(true)
            {
                int count=is.read(bytes, 0, buffer_size);

                if(count==-1)
                    break;

                os.write(bytes, 0, count);
            }
        }

        catch(IOException ex){ throw new RuntimeException(ex); }
    }
}
