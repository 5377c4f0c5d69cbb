package com.syvatro.ezdo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the app from its launcher activity as the host does, against the
 * stand-in server, prints where it lands and the texts there, and writes a screenshot to
 * target/screens/. Not one of the tests: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        System.out.println("Server: " + host.server.url());
        Activity top = host.launch();
        for (Intent intent : host.intents()) {
            System.out.println("Activity: " + intent.getComponent().getClassName());
        }
        System.out.println("On top: " + top.getClass().getName());
        for (String text : AppHost.texts(top)) {
            System.out.println("  " + text);
        }
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + top.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
        host.close();
    }
}
