package standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Stand-in part shared by the stand-in hosts: their console. Every System.out.print call shows as
 * one line, as a server log does, and log records are printed there too.
 */
public final class Console {

    public static void install() {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8) {
            @Override
            public void print(String text) {
                // Unlike PrintStream.print, which writes the text alone, this adds a line break;
                // println(String) goes through it, so still ends one line.
                super.print(text + "\n");
            }

            @Override
            public void println(String text) {
                print(text);
            }
        });
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        SimpleFormatter formatter = new SimpleFormatter();
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.print(record.getLevel() + " " + formatter.formatMessage(record)
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
