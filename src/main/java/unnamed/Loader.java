package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * Online client of LoadingScreen2: one HTTP GET to the server named by the descriptor key
 * Online-Server, as base + "/" + kind [+ "?arg=" + arg]. Progress 0..98 while the answer is read,
 * 99 while waiting for it, 100 when done; -1 on failure or refusal, -2 when a create call's
 * nickname is taken (answer 409), -3 when the answer cannot be stored (no space). An answer to a
 * pack request (argument "<name>_<device>.pak") is stored as "<name>.pak". Account requests
 * (kinds 2 log in, 3 create, 5 score after a round, 6 tell a friend) send the profile's form
 * fields, the password encrypted with KeyedBlockCipher keyed by the e-mail address; a successful
 * log in or create marks the profile registered (stageU).
 */
public final class Loader implements Runnable
{
    /** Descriptor key holding the server address. */
    public static final String SERVER_KEY = "Online-Server";
    /** Milliseconds a request may take. */
    private static final long TIMEOUT = 60000L;

    /** Time the load must end by, -1 = none. */
    public long deadline = -1L;

    private volatile int progress;
    private volatile boolean loading;
    private volatile HttpConnection connection;
    private String url;
    private String fileName;
    private int kind;

    /** Starts the request; kind is the screen's entry code, arg its data (Integer or StringBuffer). */
    public final void start(int kind, Object arg)
    {
        String server = Mobile.getInstance().getAppProperty(SERVER_KEY);
        progress = 0;
        fileName = null;
        this.kind = kind;
        // With no server, the request fails with -1 at once and no thread starts.
        if(server == null || server.length() == 0)
        {
            loading = false;
            progress = -1;
            return;
        }
        StringBuffer sb = new StringBuffer(server);
        // A base without a trailing slash gets one: base, kind 4 and argument 7 give base +
        // "/4?arg=7".
        if(!server.endsWith("/"))
            sb.append('/');
        sb.append(kind);
        if(arg != null && arg != GameScreen.NO_ARG)
        {
            String value = arg.toString();
            // A pack request "<name>_<device>.pak" is stored as "<name>.pak".
            if(value.endsWith(".pak"))
                fileName = value.indexOf('_') > 0 ? value.substring(0, value.indexOf('_')) + ".pak" : value;
            sb.append("?arg=");
            appendEncoded(sb, value);
        }
        CourseData p = Mobile.getInstance().profile;
        if(kind == 2)
            appendAccount(sb, p.detailBuffer, p.statusBuffer, p.outputBuffer);
        else if(kind == 3)
        {
            appendAccount(sb, p.pathBuffer, p.infoBuffer, p.labelBuffer);
            appendParam(sb, "nick", p.textBuffer.toString());
            appendParam(sb, "birth", p.keyBuffer.toString());
        }
        else if(kind == 5 || kind == 6)
        {
            // The log-in e-mail is used when set, else the sign-up e-mail.
            appendParam(sb, "email", p.statusBuffer.length() > 0 ? p.statusBuffer.toString() : p.infoBuffer.toString());
            if(kind == 6)
                appendParam(sb, "number", p.lineBuffer.toString());
        }
        url = sb.toString();
        deadline = System.currentTimeMillis() + TIMEOUT;
        loading = true;
        new Thread(this).start();
    }

    private static void appendAccount(StringBuffer sb, StringBuffer name, StringBuffer email, StringBuffer password)
    {
        appendParam(sb, "name", name.toString());
        appendParam(sb, "email", email.toString());
        appendParam(sb, "pass", KeyedBlockCipher.toHex(new KeyedBlockCipher(email.toString()).encrypt(password.toString())));
    }

    private static void appendParam(StringBuffer sb, String key, String value)
    {
        // The first parameter gets '?' only if the URL has none yet. Every later one gets '&'.
        sb.append(sb.toString().indexOf('?') < 0 ? '?' : '&').append(key).append('=');
        appendEncoded(sb, value);
    }

    private static void appendEncoded(StringBuffer sb, String value)
    {
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Letters, digits, '.', '_' and '-' go out as they are. Everything else is
            // percent-encoded.
            if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-')
                sb.append(c);
            else
            {
                sb.append('%');
                // Only the low 8 bits of the character are written: ' ' becomes %20 and '@' %40.
                sb.append("0123456789ABCDEF".charAt(c >> 4 & 15));
                sb.append("0123456789ABCDEF".charAt(c & 15));
            }
        }
    }

    public final void run()
    {
        InputStream in = null;
        try
        {
            progress = 99;
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod(HttpConnection.GET);
            int status = connection.getResponseCode();
            // If the request was dropped during the connect, it ends without touching progress.
            if(!loading)
                return;
            if(status != HttpConnection.HTTP_OK)
            {
                // HTTP 409 (conflict) reports the taken nickname as -2. Every other non-200 status
                // gives -1.
                fail(status == HttpConnection.HTTP_CONFLICT ? -2 : -1);
                return;
            }
            int length = (int)connection.getLength();
            in = connection.openInputStream();
            // getLength returns -1 when the length is unknown. Then the buffer starts at 1024
            // bytes and doubles whenever it fills.
            byte[] data = new byte[length > 0 ? length : 1024];
            int total = 0;
            int n;
            while(loading && (n = in.read(data, total, data.length - total)) >= 0)
            {
                total += n;
                if(total == data.length)
                {
                    // With a known length, reading stops once that many bytes have arrived. Any
                    // further bytes are ignored.
                    if(length > 0)
                        break;
                    byte[] bigger = new byte[data.length * 2];
                    System.arraycopy(data, 0, bigger, 0, total);
                    data = bigger;
                }
                // Reading reports at most 98, so 99 and 100 keep their own meaning.
                if(length > 0)
                    progress = total * 98 / length;
            }
            if(!loading)
                return;
            // Only pack requests are stored. Other answers are read and dropped.
            if(fileName != null && !ResourceLoader.writeFile(fileName, data, total, false))
            {
                fail(-3);
                return;
            }
            // The profile is marked registered only after a successful log in or create.
            if(kind == 2 || kind == 3)
                Mobile.getInstance().profile.stageU = 1;
            progress = 100;
            loading = false;
        }
        catch(Exception e)
        {
            // Any exception, including a failed connect, reports -1.
            fail(-1);
        }
        finally
        {
            try
            {
                if(in != null)
                    in.close();
            }
            catch(Exception e) { }
            close();
        }
    }

    private void fail(int code)
    {
        // After a cancel, progress keeps its last value, so a dropped request does not report a
        // failure code.
        if(loading)
            progress = code;
        loading = false;
    }

    public final int getProgress()
    {
        return progress;
    }

    public final boolean isLoading()
    {
        return loading;
    }

    public final boolean isFinished()
    {
        // True only after a successful answer. A failure leaves progress negative.
        return !loading && progress == 100;
    }

    /** Stops waiting; a request still running is dropped. */
    public final void finish()
    {
        loading = false;
        close();
    }

    public final void cancel()
    {
        loading = false;
        close();
    }

    /** Closes the open connection, if any. */
    public final void close()
    {
        HttpConnection c = connection;
        // The field is cleared before closing, so later calls find nothing to close.
        connection = null;
        if(c == null)
            return;
        try
        {
            c.close();
        }
        catch(Exception e) { }
    }
}
