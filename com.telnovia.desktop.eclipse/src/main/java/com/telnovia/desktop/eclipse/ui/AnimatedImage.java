/*
 * Plays a multi-frame image, read from an entry in the core bundle, inside an SWT canvas. The
 * constructor decodes every frame with an ImageLoader, scales the first frame into a backing Image
 * that the paint listener copies onto the canvas, and schedules a repeating task on a
 * single-thread executor. Each tick posts work to the UI thread, which advances the shared frame
 * counter, draws the scaled frame into the backing image through a long-lived GC and requests a
 * redraw. Disposing the widget cancels the task, shuts the executor down and frees the image and
 * GC.
 */
package com.telnovia.desktop.eclipse.ui;

import com.telnovia.desktop.core.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;

/**
 * This class extends a canvas to enable animating an image.
 */
public class AnimatedImage extends Canvas {
    private com.telnovia.desktop.core.utils.log.CSLogger logger = Logger.getLogger(AnimatedImage.class.getName());
    /**
     * Holds all decoded frames; frame 0 sets both the scaling base and the animation period.
     */
    private final ImageLoader loader;
    /**
     * Index of the frame last drawn; it starts at 0, so the first tick draws frame 1 (or frame 0
     * again when there is only one frame).
     */
    private final AtomicInteger frameNumber;
    private final int scaledWidth;
    private final int scaledHeight;
    private final Canvas thisCanvas = this;
    /**
     * Draws into the backing image, not onto the canvas; it stays null if loading fails.
     */
    private GC gc;

    private final ScheduledExecutorService executorService;
    /**
     * Null means nothing is scheduled, which start and stop test to avoid scheduling twice.
     */
    private ScheduledFuture<?> animationTask = null;

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // shutdownNow on dispose interrupts the worker thread, so a tick that starts
            // afterwards does nothing.
            if (Thread.currentThread().isInterrupted()) {
                // Don't proceed with running the task if we are already stopped for some reason
                return;
            }

            // The GC, images and widget are touched only inside this posted block on the UI
            // thread; the worker thread returns at once.
            getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (thisCanvas.isDisposed()) {
                        // The widget was disposed while the animation was still scheduled
                        stop();
                        return;
                    }

                    Image frameImage = null;
                    try {
                        // Wraps around: with 8 frames, index 7 goes to 0, any other index goes up
                        // by one.
                        frameNumber.set((frameNumber.get() == loader.data.length - 1) ? 0 : frameNumber.get() + 1);

                        // Every frame is scaled by the same ratio as the first image that the paint
                        // listener draws, so partial frames keep their relative size and position.
                        ImageData frameData = loader.data[frameNumber.get()];
                        int baseWidth = loader.data[0].width;
                        int baseHeight = loader.data[0].height;
                        // Example: base 40x40 shown at 20x20, a 10-pixel-wide frame becomes
                        // 10*20/40 = 5; Math.max keeps a tiny frame at least 1 pixel.
                        ImageData nextFrameData = frameData.scaledTo(Math.max(1, frameData.width * scaledWidth / baseWidth), Math.max(1, frameData.height * scaledHeight / baseHeight));

                        nextFrameData.disposalMethod = SWT.DM_FILL_NONE;
                        frameImage = new Image(getDisplay(), nextFrameData);
                        // The frame's offset is scaled by the same ratio, so x = 8 on the 40-wide
                        // base lands at 4.
                        gc.drawImage(frameImage, frameData.x * scaledWidth / baseWidth, frameData.y * scaledHeight / baseHeight);

                        // Triggers the paint listener, which copies the updated backing image to
                        // the screen.
                        thisCanvas.redraw();
                    } catch (Exception e) {
                        // Exception occurred, most likely the Canvas was disposed by the caller while this thread was executing
                        if (thisCanvas.isDisposed()) {
                            logger.warn("Exception thrown while attempting to draw frame " + frameNumber.get() +
                                ". The Canvas was likly disposed during execution of this thread.", e);
                        } else {
                            logger.warn("Exception thrown while attempting to draw frame " + frameNumber.get(), e);
                        }

                        // Stopping here keeps a failing frame from being retried every period.
                        stop();
                    } finally {
                        if (frameImage != null) {
                            // Only the backing image must keep the pixels, so the per-frame image
                            // is freed after each draw.
                            frameImage.dispose();
                        }
                    }
                }
            });
        }
    };

    /**
     * gifFilePath is looked up in the core bundle; on an IOException only a log entry is written,
     * and no painting, scheduling or dispose handling is set up.
     */
    public AnimatedImage(Composite parent, int style, int width, int height, String gifFilePath) {
        // Double buffered so that redrawing the frames does not flicker.
        super(parent, style | SWT.DOUBLE_BUFFERED);

        this.scaledWidth = width;
        this.scaledHeight = height;

        frameNumber = new AtomicInteger(0);

        executorService = Executors.newSingleThreadScheduledExecutor();

        loader = new ImageLoader();

        final Image image;
        try {
            Bundle bundle = Platform.getBundle("com.telnovia.desktop.core");
            URL entry = bundle.getEntry(gifFilePath);
            if (entry == null) {
                throw new IOException("Entry not found in bundle: " + gifFilePath);
            }
            InputStream stream = entry.openStream();
            loader.load(stream);

            // The backing image is exactly width by height, the size every later frame is scaled
            // against.
            image = new Image(getDisplay(), loader.data[0].scaledTo(width, height));

            gc = new GC(image);

            this.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    e.gc.drawImage(image, 0, 0);
                }
            });

            // Starts immediately with zero initial delay, so the first tick runs as soon as the
            // executor picks it up.
            start();

            this.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    stop();
                    executorService.shutdownNow();
                    image.dispose();
                    gc.dispose();
                }
            });

        } catch (IOException e) {
            logger.error("IOException while attempting to create AnimatedImage. The most likly reason is that the file could not be found. gifFilePath: " + gifFilePath, e);
        }
    }

    public void start() {
        if (animationTask == null) {
            // GIF delay times are in hundredths of a second, so a delay of 5 gives a 50 ms period.
            // A delay of 0 (none given) is taken as 10, since scheduleAtFixedRate needs a positive period.
            animationTask = executorService.scheduleAtFixedRate(animationRunnable, 0, (loader.data[0].delayTime > 0 ? loader.data[0].delayTime : 10) * 10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * cancel(false) lets a tick already running finish; that tick only posts work to the UI
     * thread.
     */
    public void stop() {
        if (animationTask != null) {
            animationTask.cancel(false);
            animationTask = null;
        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public boolean isAnimating() {
            if (animationTask != null) {
                return true;
            }
            return false;
        }

        public ScheduledFuture<?> getAnimationTask() {
            return animationTask;
        }

        public ScheduledExecutorService getExecutorService() {
            return executorService;
        }

        public int getFrameNumber() {
            return frameNumber.get();
        }

        public int getFrameCount() {
            return loader.data.length;
        }

        /**
         * The returned Future completes once the tick has posted its drawing work, not once the
         * frame is drawn.
         */
        public Future<?> animateSingleFrame() {
            // First stop the current animation
            stop();

            // Then enqueue the Runnable for a single animation run
            return executorService.submit(animationRunnable);
        }
    }
}
