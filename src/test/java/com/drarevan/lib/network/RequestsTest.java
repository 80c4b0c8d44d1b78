/*
 * Drives each request class against a fresh local TestHttp server per test and checks both what
 * reaches the wire and which callback fires. Requests finish asynchronously, so each test starts
 * one and then awaits a flag set by a Reply listener or a captured array slot; the wait also runs
 * the main looper, where callbacks may be delivered. Assertions then read the server's last
 * recorded request. The tests also cover URL building in NetworkUtils and the error reports for an
 * HTTP 500, a null URL and a port nobody listens on.
 */
package com.drarevan.lib.network;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.drarevan.lib.TestHttp;
import com.drarevan.lib.util.NetworkUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestsTest {

    /**
     * Captures a listener's result. The fields are volatile because callbacks may run on another
     * thread than the polling test, and done is written last so a reader that sees it also sees
     * the body or error.
     */
    static class Reply implements ResponseListener {
        volatile String body, error;
        volatile boolean done;

        public void onResponseReceived(String body) {
            this.body = body;
            done = true;
        }

        public void onErrorReceived(String errorMsg) {
            error = errorMsg;
            done = true;
        }
    }

    private TestHttp server;

    @Before
    public void startServer() throws Exception {
        server = new TestHttp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds pairs from alternating names and values; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static List<NameValuePair> pairs(String... namesAndValues) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        return pairs;
    }

    @Test
    public void postSendsTheFormToTheScriptUnderTheBaseUrl() {
        // A bare script name such as "login" is expected to resolve to scripts/login.php under
        // this base URL. baseUrl is static, so it stays set after this test.
        NetworkUtils.baseUrl = server.url("/");
        server.reply("/scripts/login.php", "{\"user_id\":5}");
        Reply reply = new Reply();

        new PostRequest("login", pairs("email", "ann@example.com", "password", "a b"), reply).execute();
        await(() -> reply.done);

        assertEquals("{\"user_id\":5}", reply.body);
        assertEquals("POST", server.last().method);
        assertEquals("application/json", server.last().headers.getFirst("Accept"));
        // Form encoding turns @ into %40 and a space into +.
        assertEquals("email=ann%40example.com&password=a+b", server.last().bodyText());
    }

    @Test
    public void postSoapAndImagePostSendNonLatinTextAsUtf8() {
        server.reply("/form", "{}");
        server.reply("/soap", 200, "text/xml", "<Result>ok</Result>".getBytes());
        Reply reply = new Reply();
        String[] answer = {null};

        // A full URL is used as given, unlike the bare script name in the test above.
        new PostRequest(server.url("/form"), pairs("name", "\u0141ucja"), reply).execute();
        await(() -> reply.done);
        // U+0141 is two bytes in UTF-8, C5 81, so this percent-encoding shows the form was encoded
        // as UTF-8.
        assertEquals("name=%C5%81ucja", server.last().bodyText());

        new SOAPRequester(server.url("/soap"), "urn:SetName", "<Name>\u0141ucja</Name>", body -> answer[0] = body).sendAsyncSOAP();
        await(() -> answer[0] != null);
        // The raw bytes are decoded as UTF-8 here instead of with bodyText, since the letter lies
        // outside Latin-1.
        assertEquals("<Name>\u0141ucja</Name>", new String(server.last().body, StandardCharsets.UTF_8));

        Reply image = new Reply();
        new ImagePostRequest(server.url("/form"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), pairs("name", "\u0141ucja", "image", "x.jpg"), image).execute();
        await(() -> image.done);
        // In a multipart body, a part's value sits between the blank line that ends its headers
        // and a CRLF, and it must be UTF-8 as well.
        assertTrue(new String(server.last().body, StandardCharsets.UTF_8).contains("\r\n\r\n\u0141ucja\r\n"));
    }

    @Test
    public void paramsAddedToAUrlAreEncoded() {
        // & and = inside a value become %26 and %3D so they cannot split the pairs; a space
        // becomes +.
        assertEquals("https://server.example/s.php?brand=Tom+%26+Co&size=a%3Db",
                NetworkUtils.addParamsToUrl("https://server.example/s.php", (ArrayList<NameValuePair>) pairs("brand", "Tom & Co", "size", "a=b")));
    }

    @Test
    public void getFetchesTheUrl() {
        server.reply("/items", "[1,2]");
        Reply reply = new Reply();

        // The query string is passed through untouched, while the server picks its reply by /items
        // alone.
        new GetRequest(server.url("/items?page=2"), reply).execute();
        await(() -> reply.done);

        assertEquals("[1,2]", reply.body);
        assertEquals("GET", server.last().method);
        assertEquals("page=2", server.last().query);
    }

    @Test
    public void deleteSendsADelete() {
        server.reply("/posts/9", "{\"success_type\":\"1\"}");
        Reply reply = new Reply();

        new DeleteRequest(server.url("/posts/9"), reply).execute();
        await(() -> reply.done);

        assertEquals("{\"success_type\":\"1\"}", reply.body);
        assertEquals("DELETE", server.last().method);
    }

    @Test
    public void imagePostSendsTheBitmapAsJpegInAMultipartBody() throws Exception {
        server.reply("/upload", "{\"post_id\":3}");
        // A solid red 40 by 30 bitmap; the width and height are checked again after the uploaded
        // JPEG is decoded.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Reply reply = new Reply();

        new ImagePostRequest(server.url("/upload"), bitmap, pairs("caption", "Red shoes", "image", "photo.jpg"), reply).execute();
        await(() -> reply.done);

        assertEquals("{\"post_id\":3}", reply.body);
        String type = server.last().headers.getFirst("Content-Type");
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        String body = server.last().bodyText();
        // Each multipart separator is two dashes followed by the boundary taken from the
        // Content-Type header.
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        assertTrue(body, body.contains("name=\"caption\"\r\n\r\nRed shoes\r\n" + boundary));
        // Finds the image part's header, skips past its blank line (the 4 bytes of CRLF CRLF) and
        // ends at the CRLF before the next separator. Indexes from bodyText can be used on the raw
        // bytes because that text has one char per byte.
        int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"image\"; filename=\"photo.jpg\"")) + 4;
        byte[] image = Arrays.copyOfRange(server.last().body, start, body.indexOf("\r\n" + boundary, start));
        // JPEG data opens with the SOI marker FF D8 followed by the FF of the next marker, so this
        // shows the bitmap was compressed as JPEG.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, Arrays.copyOf(image, 3));
        // Decoding with ImageIO shows the bytes form a whole image, not just a valid header.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(image));
        assertEquals(40, sent.getWidth());
        assertEquals(30, sent.getHeight());
    }

    @Test
    public void soapPostsTheEnvelopeWithItsAction() {
        server.reply("/soap", 200, "text/xml", "<Result>ok</Result>".getBytes());
        String[] answer = {null};

        new SOAPRequester(server.url("/soap"), "urn:GetBrands", "<Envelope/>", body -> answer[0] = body).sendAsyncSOAP();
        await(() -> answer[0] != null);

        assertEquals("<Result>ok</Result>", answer[0]);
        // HttpServer's Headers look names up without regard to case, so the case the client used
        // for the header name does not matter here.
        assertEquals("urn:GetBrands", server.last().headers.getFirst("soapaction"));
        assertEquals("text/xml; charset=utf-8", server.last().headers.getFirst("Content-Type"));
        assertEquals("<Envelope/>", server.last().bodyText());
    }

    @Test
    public void anHttpErrorStatusReachesOnErrorReceivedWithItsMessage() {
        server.reply("/fail", 500, "text/plain", "down".getBytes());
        // All four requests run at once against the same 500 reply, and await waits until every
        // one of them has finished.
        Reply get = new Reply(), post = new Reply(), delete = new Reply(), image = new Reply();

        new GetRequest(server.url("/fail"), get).execute();
        new PostRequest(server.url("/fail"), pairs("a", "1"), post).execute();
        new DeleteRequest(server.url("/fail"), delete).execute();
        new ImagePostRequest(server.url("/fail"), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), pairs("image", "x.jpg"), image).execute();
        await(() -> get.done && post.done && delete.done && image.done);

        for (Reply reply : new Reply[] {get, post, delete, image}) {
            assertNull(reply.body);
            // The message combines the status code with its standard reason phrase, and no body is
            // delivered.
            assertEquals("Error 500: Internal Server Error", reply.error);
        }
    }

    @Test
    public void requestsThatGetNoReplyReportAnError() throws Exception {
        // Starting and then stopping a server yields a URL on a port nothing listens on, so the
        // connection is refused.
        TestHttp gone = new TestHttp();
        String deadUrl = gone.url("/x");
        gone.stop();
        Reply noUrl = new Reply(), refused = new Reply();
        boolean[] soapAnswered = {false};
        String[] soapBody = {"unset"};

        // A null URL fails before any network use, with a fixed message.
        new GetRequest(null, noUrl).execute();
        new PostRequest(deadUrl, pairs("a", "1"), refused).execute();
        new SOAPRequester(deadUrl, "urn:x", "<e/>", body -> {
            soapBody[0] = body;
            soapAnswered[0] = true;
        }).sendAsyncSOAP();
        await(() -> noUrl.done && refused.done && soapAnswered[0]);

        assertEquals("Url was null. Did not send out request", noUrl.error);
        assertNotNull(refused.error);
        // A failed SOAP call reports through its single callback with a null body. soapBody starts
        // non-null, so a null here can only come from the callback.
        assertNull(soapBody[0]);
    }
}
