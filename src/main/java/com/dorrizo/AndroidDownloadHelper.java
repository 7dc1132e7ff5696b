/*
 * Fetches a resource with an HTTP GET and returns its body as a String or as a BitmapDrawable.
 * Both downloadText and downloadDrawable call openHttpConnection, which gives a readable stream
 * only for a 200 response. When it gives null, they return "" or null. Each closes the stream it
 * received in a finally block, so callers get finished data rather than open streams. Every call
 * blocks on the network until the body has been read.
 */
package com.dorrizo;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public class AndroidDownloadHelper
{
    /**
     * Size in chars, not bytes, of the read buffer in downloadText; each read appends at most this
     * many chars.
     */
    public static final int BUFFER_SIZE = 2000;

    public static String downloadText( String URL )
            throws MalformedURLException, ProtocolException, IOException, Exception
    {
        StringBuilder strBuf = new StringBuilder();
        InputStream in = openHttpConnection( URL );
        if ( in == null )
        {
            return "";
        }
        // No charset is given, so the body is decoded with the platform default charset, whatever
        // the server declares.
        InputStreamReader isr = new InputStreamReader( in );
        char[] inputBuffer = new char[BUFFER_SIZE];
        int charsRead = 0;
        try
        {
            do
            {
                // read returns -1 at end of stream, which ends the loop. For example, a 4500-char
                // body arrives as 2000, 2000 and 500 chars, then -1.
                charsRead = isr.read( inputBuffer );
                if ( charsRead > 0 )
                {
                    strBuf.append( String.valueOf( inputBuffer, 0, charsRead ) );
                }
            } while ( charsRead > 0 );
        }
        finally
        {
            // Closing the reader also closes the underlying connection stream.
            isr.close();
        }
        return strBuf.toString();
    }

    public static BitmapDrawable downloadDrawable( String URL )
            throws MalformedURLException, ProtocolException, IOException, Exception
    {
        InputStream in = openHttpConnection( URL );
        if ( in == null )
        {
            return null;
        }
        try
        {
            // decodeStream returns null when the bytes are not a decodable image.
            return new BitmapDrawable( BitmapFactory.decodeStream( in ) );
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Only HTTP and HTTPS URLs pass the type check; other schemes throw. The stream is returned
     * only for status 200, and null otherwise, after the connection is closed.
     */
    public static InputStream openHttpConnection( String URL )
            throws MalformedURLException, ProtocolException, IOException, Exception
    {
        InputStream in = null;
        URLConnection conn = new URL( URL ).openConnection();

        // Schemes such as file: yield a non-HTTP connection and are rejected here.
        if ( !( conn instanceof HttpURLConnection ) )
        {
            throw new Exception( "Only HTTP Connections allowed" );
        }
        
        HttpURLConnection httpConn = (HttpURLConnection) conn;
        httpConn.setAllowUserInteraction( false );
        // Redirects are followed only within the same protocol, so a redirect from HTTP to HTTPS
        // ends with its 3xx code and a null result.
        httpConn.setInstanceFollowRedirects( true );
        httpConn.setRequestMethod( "GET" );
        httpConn.connect();        
        // getResponseCode is where the request actually completes; a 404 here leads to a null
        // return.
        int response = httpConn.getResponseCode();
        if ( response == HttpURLConnection.HTTP_OK )
        {
            in = httpConn.getInputStream();
        }
        else
        {
            httpConn.disconnect();
        }
        return in;
    }
    
}
