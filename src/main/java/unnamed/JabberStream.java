/*
 * Runs one XMPP stream over a BoshStream connection. The constructor opens both directions, sends
 * the stream header, creates the session and starts a reader thread whose parser calls back into
 * startElement, appendText and endElement. These callbacks build an XmlElement tree and pass each
 * finished top-level element to the ErrorReporter listener. Outgoing text goes through sendString,
 * which also records byte statistics. close() ends the stream, notifies the listener and session,
 * then releases every resource.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class JabberStream implements StreamHandler, Runnable {

    private java.io.InputStream input;
    private java.io.OutputStreamWriter writer;
    private BoshStream connection;    
    private java.io.OutputStream output;
    private ErrorReporter listener;
    private XmlElement currentElement;
    /**
     * When set, the next finished top-level element is dropped instead of passed to the listener;
     * endElement clears it after one such element.
     */
    private boolean skipNextEnd;
    /**
     * Reused by getCounts: index 0 holds bytes written by the compressing output, index 1 bytes
     * read by the counting input.
     */
    private int[] byteCounts;
    /**
     * Set by close() so that a later parse failure is not reported as a stream error.
     */
    private boolean closed;
    private AppController session;

    private void sendStreamHeader() throws java.io.IOException {
        sendElement(AppController.getStreamHeader());
    }

    public void skipNextEnd() {
        this.skipNextEnd = true;
    }

    public java.io.InputStream getInput() {
        return input;
    }

    public void restartStream() throws java.io.IOException {
        sendStreamHeader();
    }

    public void sendElement(XmlElement element) throws java.io.IOException {
        sendString(element.toString());
    }

    /**
     * The stream:stream opening element is reported to the listener at once and never becomes
     * currentElement; every other element records the previously open element as its parent.
     */
    public void startElement(String name, Hashtable attr) {
        if (name.equals("iq")) {
            currentElement = new IqStanza(currentElement, attr);
        } else if (name.equals("presence")) {
            currentElement = new PresenceElement(currentElement, attr);
        } else if (name.equals("message")) {
            currentElement = new MessageElement(currentElement, attr);
        } else if (name.equals("stream:stream")){
            listener.onStreamOpened(new XmlElement(name, null, attr));
        } else {
            currentElement = new XmlElement(name, currentElement, attr);
        }
    }

    public void appendText(String text) {
        if (currentElement != null) {
            currentElement.appendText(text);
        }
    }

    public boolean isOutputCompressed() {
        if (output != null && output instanceof CompressingOutputStream) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns null unless output is compressed; otherwise it fills the shared array, so a later
     * call overwrites values a caller still holds.
     */
    public int[] getCounts() {
        if (isOutputCompressed()) {
            this.byteCounts[0] = ((CompressingOutputStream)output).getBytesWritten();
            this.byteCounts[1] = ((CountingInputStream)input).getBytesRead();
            return this.byteCounts;
        } else {
            return null;
        }
    }

    /**
     * Zeroes both counters so the next getCounts reports only bytes since this call.
     */
    public void resetCounts() {
        if (isOutputCompressed()) {
            ((CompressingOutputStream)output).resetCount(0);
            ((CountingInputStream)input).resetCount(0);
        }
    }

    public void close() {
        try {
            // Close the stream normally; a failed send is ignored.
            sendString("</stream:stream>");
        } catch (IOException e) {
        } finally
        {
            if (this.listener != null) {
                this.listener.onClosed();
            }
            if (this.session != null) {
                this.session.onSessionClosed();
            }
            // Marked before the input is closed, so the reader thread failing on the closed input
            // does not trigger onStreamError.
            this.closed = true;
            // Each resource is closed in its own try so one failure does not stop the rest from
            // closing.
            try {
                if (this.writer != null) {
                    this.writer.close();
                }
            } catch (Exception e) {

            }
            try {
                if (this.output != null) {
                    this.output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (Exception e) {
            }
            try {
                if (this.connection != null) {
                    this.connection.closeConnection();
                }
            } catch (Exception e) {

            }
            // With writer and output null, any later sendString returns without writing.
            this.session = null;
            this.writer = null;
            this.output = null;
            this.input = null;
            this.connection = null;
        }
    }

    /**
     * Runs on the thread started by the constructor; the session parses the UTF-8 input and drives
     * the element callbacks.
     */
    public void run() {
        InputStreamReader reader;

        try {
            reader = new InputStreamReader(input, "UTF-8");

            this.session.parseStream(reader);

            reader.close();
            if (input != null) { input.close(); }

        } catch(Throwable t) {
            BoshStream.logError(t, "JabberStream.run()");
            if(!closed) this.listener.onStreamError();
        }
    }

    /**
     * A child is attached to its parent, which becomes current again; a top-level element goes to
     * the listener unless skipNextEnd is set. With no open element the call does nothing.
     */
    public void endElement(String name) {
        XmlElement parent;

        if (currentElement != null) {
            parent = currentElement.getParent();

            if (parent == null) {
                if (this.skipNextEnd != true) {
                    listener.onElement(currentElement);
                }
                this.skipNextEnd = false;
                currentElement = null;
            } else {
                parent.addChild(currentElement);
            }
            currentElement = parent;
        }
    }

    /**
     * The writer exists only when UTF-8 output is configured; otherwise the bytes come from the
     * platform default charset.
     */
    public void sendString(String str) throws java.io.IOException {
        if (this.output == null && this.writer == null) {
            return;
        }

        byte[] byteBuffer = str.getBytes();

        if (this.writer != null) {
            this.writer.write(str);
            this.writer.flush();
        } else {
            this.output.write(byteBuffer);
            this.output.flush();
        }

        // With compression the recorded figure is the compressed byte count since the last reset;
        // for example a 200-byte stanza compressed to 60 bytes records 60. Without it the
        // uncompressed length is recorded.
        int[] counts = this.getCounts();

        if (counts != null) {
            AppController.getStatistics().recordBytes(counts[0]);
            this.resetCounts();
        } else {
            AppController.getStatistics().recordBytes(byteBuffer.length);
        }

    }

    /**
     * The streams must be open before the header is sent, and the session must exist before the
     * reader thread starts because run() calls its parseStream.
     */
    public JabberStream(String server, int port, ConnectionOwner owner) throws java.io.IOException {
        byteCounts = new int[2];
        connection  = new BoshStream(server, port);
        this.listener = new ErrorReporter(owner);

        output = connection.openOutput();
        input = connection.openInput();

        if (AppController.isUtf8Output()) {
            this.writer = new OutputStreamWriter(output, "UTF-8");
        }

        sendStreamHeader();
        this.session = new AppController(this);

        new Thread(this).start();
    }

    /**
     * Both streams are swapped together so getCounts can cast each one. The writer is rebuilt over
     * the new output, or UTF-8 sends would bypass compression. A failure while building the
     * wrappers is only logged and leaves the old streams in place.
     */
    public void enableCompression() {
        try {

            CountingInputStream newInput = new CountingInputStream(input);
            CompressingOutputStream newOutput = new CompressingOutputStream(output, -1);

            newOutput.setCompressionLevel(1);

            this.output = newOutput;
            this.input = newInput;

            if (AppController.isUtf8Output()) {
                this.writer = new OutputStreamWriter(this.output, "UTF-8");
            }

        } catch (Throwable t) {
            BoshStream.logError(t, "JabberStream.switchToCompressedStream()");
        }
    }
}
