package com.fenmemex.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class EncodeImage
{
    /**
     * The image file's bytes as Base64 text (no line breaks), for the image upload. The file is
     * sent as it is, so the context and the extension are not needed here.
     */
    public static String Encode(Context context, String filePath, String extension) throws IOException
    {
        FileInputStream input = new FileInputStream(filePath);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        try
        {
            while ((len = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, len);
            }
        }
        finally
        {
            input.close();
        }
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
