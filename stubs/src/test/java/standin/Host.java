package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs a stand-in host (or the profile API stand-in) as a child process in its own
 * working folder, on the classpath the README starts it with, and reads what it prints.
 */
public final class Host implements AutoCloseable {

    private static final Path STUBS = Path.of("..", "stubs", "target").toAbsolutePath();

    public final Path folder;
    private final Process process;
    private final PrintWriter console;
    private final List<String> output = new CopyOnWriteArrayList<>();
    private int from;
    private int read;

    /** Starts "java -cp stubs javaArguments..." in the folder. */
    public Host(Path folder, String... javaArguments) throws IOException {
        this.folder = folder;
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", STUBS.resolve("stubs.jar") + File.pathSeparator + STUBS.resolve("lib") + File.separator + "*"));
        command.addAll(List.of(javaArguments));
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        console = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8)).lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
    }

    /** A new working folder under target/ whose plugins/ holds copies of the jars. */
    public static Path folder(String... jars) throws IOException {
        Path folder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "runs")), "run");
        Files.createDirectories(folder.resolve("plugins"));
        for (String jar : jars) {
            Files.copy(Path.of(jar), folder.resolve("plugins").resolve(Path.of(jar).getFileName()));
        }
        return folder;
    }

    public void type(String... lines) {
        for (String line : lines) {
            console.println(line);
        }
    }

    /** Waits up to 20 seconds for a line starting with the text, after the last line awaited. */
    public String await(String start) throws InterruptedException {
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20); System.nanoTime() < end; Thread.sleep(20)) {
            for (int i = read; i < output.size(); i++) {
                if (output.get(i).startsWith(start)) {
                    from = read;
                    read = i + 1;
                    return output.get(i);
                }
            }
        }
        throw new AssertionError("No line starting \"" + start + "\"; the host printed:\n" + String.join("\n", output));
    }

    /** The lines after the line awaited before the last, through the last. */
    public String window() {
        return String.join("\n", output.subList(from, read));
    }

    /** Everything printed so far. */
    public String printed() {
        return String.join("\n", output);
    }

    /** Types the line that stops the host and waits for it to end. */
    public void stop(String line) throws InterruptedException {
        type(line);
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            throw new AssertionError("The host did not stop; it printed:\n" + printed());
        }
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
