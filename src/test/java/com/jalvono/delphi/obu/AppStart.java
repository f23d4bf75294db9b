package com.jalvono.delphi.obu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README, "Start"), not a test: starts the stand-in backend, launches the app from its launcher
 * intent and lets it run, then prints the screen it reached (the activity, its visible texts and the text of its
 * web page) and saves a picture of it to target/screens/. With -Dstart.signIn=true it signs the seeded user in
 * first. Robolectric's WebView draws nothing, so the picture shows the native parts and the page text is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = Host.launch();
        try {
            if (Boolean.getBoolean("start.signIn")) {
                host.signIn();
            }
            Activity activity = host.current();
            View decor = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder("\nScreen: " + activity.getClass().getName() + "\n");
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            for (String text : texts) {
                out.append("  text: ").append(text).append('\n');
            }
            if (hasWebView(decor)) {
                out.append("  page:\n");
                for (String line : pageText(host.page())) {
                    out.append("    ").append(line).append('\n');
                }
                // the values the app hands the page's script (nativeRequest), which Robolectric does not run
                for (String script : Shadow.<PageWebView>extract(host.webView()).scripts) {
                    if (script.startsWith("nativeRequest(")) {
                        out.append("  pushed: ").append(script, 0, Math.min(script.length(), 160)).append('\n');
                    }
                }
            }
            File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            out.append("Picture: ").append(png.getAbsolutePath()).append('\n');
            System.out.println(out);
        } finally {
            host.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static boolean hasWebView(View view) {
        if (view instanceof WebView) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasWebView(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The lines of text a browser shows for the page: no head, scripts or hidden elements. */
    private static List<String> pageText(String html) {
        String body = html.replaceAll("(?s)<head>.*?</head>|<script.*?</script>", "")
                .replaceAll("(?s)<(\\w+)[^>]*\\shidden[^>]*>.*?</\\1>", "")
                .replaceAll("<[^>]*>", "\n")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        List<String> lines = new ArrayList<>();
        for (String line : body.split("\n")) {
            if (!line.isBlank()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
