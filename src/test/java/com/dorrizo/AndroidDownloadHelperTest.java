/*
 * Tests AndroidDownloadHelper's static download methods against a local HttpServer that is started
 * before each test and stopped after it. The server sends a 3000-character digit string for /text
 * and the launcher PNG for /image, and answers 404 with no body for any other path. The tests
 * check that a body is returned only on status 200 and that other outcomes yield an empty string,
 * null or an exception.
 */
package com.dorrizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AndroidDownloadHelperTest
{
    /**
     * Ten digits repeated 300 times gives 3000 characters.
     */
    private static final String TEXT = "0123456789".repeat( 300 );

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception
    {
        byte[] image = Files.readAllBytes( Paths.get( "src/main/res/drawable/ic_launcher.png" ) );
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals( "/text" ) ? TEXT.getBytes( StandardCharsets.UTF_8 )
                    : path.equals( "/image" ) ? image : new byte[0];
            // A length of -1 tells HttpServer there is no body, so unknown paths get a bare 404.
            exchange.sendResponseHeaders( body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1 );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        server.stop( 0 );
    }

    @Test
    public void downloadTextGivesBodyOnlyForStatus200() throws Exception
    {
        assertEquals( TEXT, AndroidDownloadHelper.downloadText( base + "/text" ) );
        // A 404 gives an empty string, not null or an exception.
        assertEquals( "", AndroidDownloadHelper.downloadText( base + "/missing" ) );
        // A non-HTTP URL is expected to throw rather than return.
        assertThrows( Exception.class, () -> AndroidDownloadHelper.downloadText( "file:///android_asset/index.html" ) );
    }

    @Test
    public void downloadDrawableDecodesImageOnlyForStatus200() throws Exception
    {
        BitmapDrawable drawable = AndroidDownloadHelper.downloadDrawable( base + "/image" );
        // The decoded bitmap of the test PNG is expected to be 48 pixels wide.
        assertEquals( 48, drawable.getBitmap().getWidth() );
        assertNull( AndroidDownloadHelper.downloadDrawable( base + "/missing" ) );
    }
}
