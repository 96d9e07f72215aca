/*
 * Tests ProfilePicFetcher and InstaDataGenerator against the stub site and against a local server
 * that cuts every answer short. The siteAddress option points the fetcher at the site's address,
 * while the stub site or the http.proxy system properties catch its requests. The fetcher is
 * expected to report the full-size picture address for a real profile and an empty string for
 * pages that are not profiles and for broken reads. The second test also expects
 * InstaDataGenerator's constructor to fail with an IOException when a page breaks off.
 */
package privatia.instadownloader.data;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import instagram.InstagramSite;
import privatia.instadownloader.AppRule;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProfilePicFetcherTest {

    @Rule
    public AppRule appRule = new AppRule();

    private static String fetch(String username) {
        final List<String> result = new ArrayList<>();
        ProfilePicFetcher fetcher = new ProfilePicFetcher(username);
        fetcher.setCallback(new ProfilePicFetcher.ProfilePicCallback() {
            @Override
            public void onProfilePicFetched(String profilePicLink) {
                result.add(profilePicLink);
            }
        });
        // Calling run directly executes the fetch on this thread, so the callback has fired before
        // get(0); if it never fires, get(0) throws.
        fetcher.run();
        return result.get(0);
    }

    @Test
    public void fullSizePictureAddressOrNothing() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putString("siteAddress", "http://www.instagram.com/").commit();
        InstagramSite site = new InstagramSite(new File("stubs/site/sample")).useAsProxy();
        try {
            assertEquals("http://www.instagram.com/media/users/anna/pic.jpg", fetch("anna"));
            // A post page, an unknown user and a non-HTML file under the site all yield an empty
            // string instead of an error.
            assertEquals("", fetch("p/photo1/"));
            assertEquals("", fetch("nobody"));
            assertEquals("", fetch("media/posts/photo1/post.properties"));
        } finally {
            site.stop();
        }
    }

    /** Every answer breaks off inside the page, as when the connection drops while it is read. */
    private static ServerSocket cutShortSite() throws IOException {
        // Port 0 picks any free port and the backlog is 50; binding to loopback keeps it local.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        // One read of up to 8192 bytes takes in the request headers; the answer
                        // does not depend on them.
                        socket.getInputStream().read(new byte[8192]);
                        // The chunk header announces 0x400 (1024) bytes but only "<html>\n"
                        // follows before the socket closes, so the client hits the end of stream
                        // mid-chunk.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n<html>\n".getBytes());
                        socket.close();
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            }
        });
        // Daemon, so the thread cannot keep the JVM alive; closing the server makes accept throw
        // and ends the loop.
        thread.setDaemon(true);
        thread.start();
        // Routes plain HTTP requests through this server for the rest of the test; finally clears
        // both properties.
        System.setProperty("http.proxyHost", server.getInetAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    @Test
    public void pagesCutShortEndTheirRead() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE).edit()
                .putString("siteAddress", "http://www.instagram.com/").commit();
        ServerSocket site = cutShortSite();
        try {
            final List<String> result = new ArrayList<>();
            ProfilePicFetcher fetcher = new ProfilePicFetcher("anna");
            fetcher.setCallback(new ProfilePicFetcher.ProfilePicCallback() {
                @Override
                public void onProfilePicFetched(String profilePicLink) {
                    result.add(profilePicLink);
                }
            });
            fetcher.start();
            // Waits at most five seconds; one empty report is expected whether or not the thread
            // has ended.
            fetcher.join(5000);
            assertEquals(Collections.singletonList(""), result);

            FutureTask<InstaDataGenerator> post = new FutureTask<>(new Callable<InstaDataGenerator>() {
                @Override
                public InstaDataGenerator call() throws Exception {
                    return new InstaDataGenerator("http://www.instagram.com/p/photo1/");
                }
            });
            new Thread(post).start();
            try {
                // A hang fails through the TimeoutException, which is not caught; returning
                // normally fails through fail().
                post.get(5, TimeUnit.SECONDS);
                fail();
            } catch (ExecutionException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
        } finally {
            site.close();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
