/*
 * Runs a live wallpaper that animates the GIF stored at SelectedGif.file. onCreateEngine decodes
 * that file once into a Movie and passes it to a GifEngine. If the file cannot be opened, it
 * returns a plain Engine that draws nothing of its own. GifEngine keeps the surface holder from
 * onCreate and a visibility flag, and its Runnable reposts itself on the engine's Handler to draw
 * each frame. Visibility changes start or stop that loop, and onDestroy cancels any pending frame.
 */
package com.valdalix.dinoofflinewallpaper.utils;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import core.data.app.gif.SelectedGif;

public class GIFWallpaperService extends WallpaperService {
    public GIFWallpaperService() {
        super();
    }

    @Override
    public Engine onCreateEngine() {
        try {
            return new GifEngine(Movie.decodeStream(new FileInputStream(SelectedGif.file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback for a missing file, so the system still receives a working engine.
        return new Engine();
    }

    public class GifEngine extends Engine{
        public SurfaceHolder holder;
        public boolean visible;
        // Draws the current frame and schedules the next one every 20 ms while visible.
        public Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                // Movie.decodeStream yields null for data it cannot decode; then nothing is drawn
                // and the loop is not rescheduled.
                if (visible && movie != null) {
                    Canvas canvas = holder.lockCanvas();
                    canvas.save();
                    // Enlarges the GIF threefold from the top-left corner; restore drops the scale
                    // before the canvas is posted.
                    canvas.scale(3.0f, 3.0f);
                    movie.draw(canvas, 0, 0);
                    canvas.restore();
                    holder.unlockCanvasAndPost(canvas);
                    // Frame position wraps on wall-clock time, e.g. 10,450 ms with a 1,000 ms GIF
                    // shows 450 ms.
                    movie.setTime((int) (System.currentTimeMillis() % Math.max(1, movie.duration())));
                    // Removing any queued copy first keeps at most one frame pending, even if
                    // onVisibilityChanged also posted the runnable.
                    handler.removeCallbacks(frameRunnable);
                    handler.postDelayed(frameRunnable, 20);
                }
            }
        };
        public Movie movie;
        public Handler handler;

        public GifEngine(Movie movie) {
            this.movie = movie;
            // The no-argument Handler binds to the looper of the thread building the engine, so
            // frames run on that thread.
            handler = new Handler();
        }
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels the queued frame so nothing draws after the engine is gone.
            handler.removeCallbacks(frameRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // The runnable reads holder, so it relies on onCreate having run before the first
                // visible callback.
                handler.post(frameRunnable);
            } else {
                handler.removeCallbacks(frameRunnable);
            }
        }
    }
}
