/*
 * Runs FTPUtils' connect, login, retrieveFile and disconnect against a MockFtpServer FakeFtpServer
 * on a local port. Each FTPUtils call reports through one listener that appends {type, success,
 * client, extra} to a shared list. run() starts a call, waits for one new entry and returns it.
 * The FTPClient taken from the connect result is passed to each later step in order: login,
 * retrieving files, then disconnect.
 */
package com.drarevan.lib.util;

import static com.drarevan.lib.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FTPUtilsTest {

    /**
     * Copy-on-write because the listener may run on another thread while the test polls the list.
     */
    private final List<Object[]> completed = new CopyOnWriteArrayList<Object[]>();
    private final FTPUtils.FTPUtilsListener listener =
            (type, success, client, extra) -> completed.add(new Object[] {type, success, client, extra});

    /** Starts one task and waits for its listener: {type, success, client, extra} */
    private Object[] run(Runnable task) {
        // Recording the count first means this task's entry sits at index before, provided no
        // other task reports in the meantime.
        int before = completed.size();
        task.run();
        await(() -> completed.size() > before);
        return completed.get(before);
    }

    @Test
    public void filesAreFoundAndFetchedAfterLoginThenTheClientDisconnects() {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 binds a free port, which is read back with getServerControlPort after start.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("shop", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        files.add(new FileEntry("/feeds/brands/list.txt", "Acme\nZeta\n"));
        files.add(new FileEntry("/feeds/sizes.txt", "S M L\n"));
        ftp.setFileSystem(files);
        ftp.start();
        try {
            Object[] connected = run(() -> FTPUtils.connect("127.0.0.1", ftp.getServerControlPort(), listener));
            assertEquals(true, connected[1]);
            FTPClient client = (FTPClient) connected[2];

            assertEquals(true, run(() -> FTPUtils.login(client, listener, "shop", "secret"))[1]);
            // 230 is the FTP reply code for a completed login.
            assertEquals(230, client.getReplyCode());

            // The expected text ends each line with the platform line separator rather than with
            // \n, and the retrieved text is compared against that.
            String nl = System.getProperty("line.separator");
            // Only the bare file name is given, though the file lies under /feeds/brands;
            // retrieveFile is expected to find it there.
            assertEquals("Acme" + nl + "Zeta" + nl, run(() -> FTPUtils.retrieveFile("list.txt", client, listener))[3]);
            // a second file on the same connection
            assertEquals("S M L" + nl, run(() -> FTPUtils.retrieveFile("sizes.txt", client, listener))[3]);

            assertEquals(true, run(() -> FTPUtils.disconnect(client, listener))[1]);
            assertFalse(client.isConnected());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void loggingInWithAWrongPasswordFails() {
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("shop", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        ftp.setFileSystem(files);
        ftp.start();
        try {
            FTPClient client = (FTPClient) run(() -> FTPUtils.connect("127.0.0.1", ftp.getServerControlPort(), listener))[2];

            // A rejected password is reported through the same listener as success false, not as
            // an exception.
            assertEquals(false, run(() -> FTPUtils.login(client, listener, "shop", "wrong"))[1]);
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void connectingWhereNoServerListensFails() throws Exception {
        // Binding port 0 and then closing the socket gives a port that is almost surely unused, so
        // the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();

        Object[] connected = run(() -> FTPUtils.connect("127.0.0.1", port, listener));

        assertEquals(FTPUtils.FTPTaskType.CONNECT, connected[0]);
        assertEquals(false, connected[1]);
        // A failed connect carries no extra value.
        assertNull(connected[3]);
    }
}
