/*
 * Gives the reporting code its network and signing helpers. postJson sends a JSON body by HTTP
 * POST and returns the response text, which readStream collects. md5 turns a string into 32
 * lowercase hex digits, and buildSign hashes a query-style string of the report context's app and
 * user fields plus the static appSecret, keeping eight of those digits as the signature.
 */
package com.welretia.tuttidata.obfuscated;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class HttpUtil {

    /**
     * Placed last in the signed string; if it is still null when buildSign runs, String.format
     * writes the text "null" in its place.
     */
    public static String appSecret;

    public static String postJson(String urlStr, String body) throws IOException {
        HttpURLConnection conn = null;
        PrintWriter out = null;

        try {
            conn = (HttpURLConnection) new URL(urlStr)
                    .openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("content-encoding", "utf8");
            conn.setRequestProperty("accept", "application/json");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
            conn.setRequestProperty("Proxy-Connection", "Keep-Alive");
            System.out.println(conn.getRequestMethod());


            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Headers and setDoOutput must be set before connect, since the request line and
            // headers are sent once the connection opens.
            conn.connect();
            out = new PrintWriter(conn.getOutputStream());
            out.print(body);
            out.flush();
            // For an error status getInputStream throws an IOException, which reaches the caller
            // after the finally block disconnects.
            return readStream(conn.getInputStream());
        } finally {


            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                out.close();
            }
        }


    }

    /*
     * MD5加密
     */
    public static String md5(String content) {
        // Null or whitespace-only input returns null without hashing.
        if (null == content || content.trim().length() == 0) {
            return null;
        }
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.reset();
            md.update(content.getBytes("UTF-8"));
            byte[] bt = md.digest();
            StringBuilder hexValue = new StringBuilder();
            for (int i = 0; i < bt.length; i++) {
                // Masking turns a signed byte into 0..255, e.g. -1 becomes 255 ("ff"); values
                // under 16 get a leading "0", so 10 gives "0a" and every byte yields two digits.
                int val = bt[i] & 0xff;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            md5 = hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 生成签名 md5(format("appId=%s&channelId=%s&userId=%s&accountType=%s&postTime=%s&appSecret=%s", appId, channelId, userId, type, postTime, appSecret))，取首尾各4位
     */
    public static String buildSign(ReportContext reportContext, String postTime) {
        String md5 = md5(String.format("appId=%s&channelId=%s&userId=%s&accountType=%s&postTime=%s&appSecret=%s", reportContext.appInfo.appId, reportContext.appInfo.channelId, reportContext.userInfo.userId, reportContext.userInfo.accountType, postTime, appSecret));

        if (md5 != null) {
            // Keeps the first and last four hex digits, e.g. "0123…cdef" becomes "0123cdef".
            md5 = md5.substring(0, 4) + md5.substring(md5.length() - 4);
        }

        return md5;
    }

    /**
     * 读取流信息为字符串
     */
    public static String readStream(InputStream inputStream) throws IOException {
        Reader reader = null;
        try {
            reader = new InputStreamReader(inputStream);
            char[] tempbuffer = new char[1024];
            int temp;
            StringBuilder builder = new StringBuilder();
            // read returns -1 at end of stream, which ends the loop; the 1024-char buffer is never
            // empty, so a 0 result does not occur.
            while ((temp = reader.read(tempbuffer)) > 0) {
                builder.append(new String(tempbuffer, 0, temp));
            }
            return builder.toString();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (reader != null) {
                reader.close();
            }
        }
    }

    public static void logError(String msg, Throwable e) {
        Log.e("TuttiDataLog", msg,e);
    }
}
