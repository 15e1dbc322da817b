/*
 * Stand-in for ML Kit's text recognizer (its engine is not served on Maven Central): the client,
 * a(options), whose s0(image) recognizes the image's text with Debian's Tesseract (the tesseract
 * command, English data) off the main thread. Tesseract's paragraphs become blocks and its lines
 * the blocks' lines.
 */
package s3;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class b_2 {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private b_2() {
    }

    public static b_2 a(u3.a_2 options) {
        return new b_2();
    }

    public Task<a_2> s0(q3.a_2 image) {
        Bitmap bitmap = image.getBitmap();
        if (image.getRotation() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(image.getRotation());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        final Bitmap upright = bitmap;
        return Tasks.call(EXECUTOR, () -> recognize(upright));
    }

    private static a_2 recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(process.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new IOException("tesseract failed");
            List<a_2.e_2> blocks = new ArrayList<>();
            List<a_2.b_2> lines = new ArrayList<>();
            // A blank line ends a block; the form feed ends the page.
            for (String line : (out.replace('\f', '\n') + "\n").split("\n", -1)) {
                if (!line.trim().isEmpty()) {
                    lines.add(new a_2.b_2(line.trim()));
                } else if (!lines.isEmpty()) {
                    blocks.add(new a_2.e_2(lines));
                    lines = new ArrayList<>();
                }
            }
            return new a_2(blocks);
        } finally {
            png.delete();
        }
    }
}
