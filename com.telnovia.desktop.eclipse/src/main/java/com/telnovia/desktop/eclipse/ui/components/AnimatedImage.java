package com.telnovia.desktop.eclipse.ui.components;

import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.ui.util.ControlUtils;
import com.telnovia.desktop.eclipse.ui.util.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Bundle;

/**
 * A special Canvas to contain special handling for drawing animated images. Each frame is drawn manually instead of
 * relying on the GIF's own frame disposal.
 *
 */
public class AnimatedImage extends Canvas {

	private static final CSLogger logger = Logger.getLogger(AnimatedImage.class.getName());

	private final ImageLoader loader;
	private final AtomicInteger frameNumber;
	private final int scaledWidth;
	private final int scaledHeight;
	/**
	 * Alias of the outer instance so the anonymous Runnable and its UI-thread lambda can reach the
	 * canvas without a qualified this.
	 */
	private final Canvas thisCanvas = this;
	/**
	 * Draws into the first-frame Image built in the constructor; the paint listener copies that
	 * Image to the canvas, so frames accumulate on one buffer.
	 */
	private GC gc;
	/**
	 * One thread per instance, so frame tasks never run concurrently; it is shut down only by the
	 * dispose listener.
	 */
	private final ScheduledExecutorService executorService;

	/**
	 * Non-null exactly while a repeating schedule is active; start() and stop() use it as the
	 * guard against double scheduling.
	 */
	private ScheduledFuture<?> animationTask = null;

	// @formatter:off
	/** One-time animation logic that handles a single frame */
	private Runnable animationRunnable = new Runnable() {

		@Override
		public void run() {
			// check if the thread inside this runnable has been interrupted. This happens when the scheduled
			// animationTask is cancelled, but only if the canceler set mayInterruptIfRunning = true
			if(Thread.currentThread().isInterrupted()) {
				// Skips this tick entirely; no UI work is queued once the task has been
				// interrupted.
				return;
			}

			// invoke drawFrame logic of the animation on the UI thread
			getDisplay().asyncExec(() -> {
				// check if this Canvas has been disposed. Thread may be alive after a direct call to dispose()
				// because execution of thread could be later than the disposal
				if (thisCanvas.isDisposed()) {
					// Cancels the repeating schedule so no further ticks queue work for a dead
					// widget.
					stop();
					return;
				}

				// Declared outside the try so the finally block can dispose it whether drawing
				// succeeds or throws.
				Image frameImage = null;
				try {
					// animate frames by resetting it to 0 when it reaches the end of the frame count, and increment otherwise
					frameNumber.set(frameNumber.get() == loader.data.length - 1 ? 0 : frameNumber.get() + 1);

					// create a new image for the frame to be drawn
					ImageData nextFrameData = loader.data[frameNumber.get()].scaledTo(scaledWidth, scaledHeight);
					// The frame is composited by hand onto the persistent buffer, so the GIF's own
					// disposal is overridden to leave prior pixels in place.
					nextFrameData.disposalMethod = SWT.DM_FILL_NONE;
					// A fresh native Image per tick; it is only needed until drawImage copies it,
					// which is why finally disposes it.
					frameImage = new Image(getDisplay(), nextFrameData);

					// draw the frame
					gc.drawImage(frameImage, nextFrameData.x, nextFrameData.y);
					// Schedules a paint, whose listener copies the updated buffer Image to the
					// screen.
					thisCanvas.redraw();
				} catch (Exception e) {
					// the Canvas can still be disposed before this Runnable is executed on the UI thread,
					// so catch all exceptions and stop the animation
					if (thisCanvas.isDisposed()) {
						logger.warn("Exception thrown while attempting to draw frame " + frameNumber.get() + ". The Canvas was likely disposed during execution of this thread.", e);
					} else {
						logger.warn("Exception thrown while attempting to draw frame " + frameNumber.get(), e);
					}
					// Any drawing failure ends the animation instead of retrying every tick.
					stop();
					return;
				} finally {
					if (frameImage != null) {
						// Released on every path, including early return from the catch, so each
						// tick leaks no native image.
						frameImage.dispose();
					}
				}
			});
		}
	};
	// @formatter:on

	/**
	 * Constructor that accepts all Canvas parameters, scaled width and height of the Image, and a Supplier for the file
	 * path of the GIF to be displayed.
	 *
	 * @param parent a composite control which will be the parent of the new instance (cannot be null)
	 * @param style the style of control to construct
	 * @param width scaled width of the GIF to be drawn
	 * @param height scaled height of the GIF to drawn
	 * @param getFilePath a Supplier that returns the file path of the GIF to be displayed
	 */
	public AnimatedImage(Composite parent, int style, int width, int height, Supplier<String> getFilePath) {
		// Double buffering is forced on regardless of the caller's style to avoid flicker when the
		// whole buffer is repainted each tick.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		// set image width and height on creation
		scaledWidth = width;
		scaledHeight = height;
		frameNumber = new AtomicInteger(0);

		// Created before loading so start() below can schedule on it; if loading fails it is never
		// shut down, since the dispose listener is only registered on success.
		executorService = Executors.newSingleThreadScheduledExecutor();

		loader = new ImageLoader();

		String filepath = getFilePath.get();

		try {
			// Resources are resolved from this bundle, so file paths are relative to the core
			// bundle's root.
			Bundle bundle = Platform.getBundle("com.telnovia.desktop.core");
			InputStream stream = bundle.getEntry(filepath).openStream();
			loader.load(stream);
			// The first frame, scaled, becomes the persistent drawing surface; later frames are
			// drawn over it at their own x/y offsets.
			Image image = new Image(getDisplay(), loader.data[0].scaledTo(width, height));
			gc = new GC(image);

			// Copies the buffer as-is at 0,0; the canvas shows whatever the GC has drawn so far.
			addPaintListener(e -> e.gc.drawImage(image, 0, 0));
			// Starts animating immediately on construction, even before the control is shown.
			start();

			ThemeUtils.IThemeChangeListener themeChangeListener = new ThemeUtils.IThemeChangeListener() {

				@Override
				public void onThemeChange() {
					String newFilepath = getFilePath.get();

					try {
						// Reloads frames into the same loader, so the running task picks up the
						// new frames on its next tick; the buffer Image and its size stay as
						// built.
						InputStream stream = bundle.getEntry(newFilepath).openStream();
						loader.load(stream);
					} catch (IOException e) {
						logger.error("IOException while attempting to update AnimatedImage on theme change. The most likly reason is that the file could not be found. gifFilePath: " + newFilepath, e);
					}
				}
			};

			ThemeUtils.addListener(themeChangeListener);

			addDisposeListener(e -> {
				stop();
				// shutdownNow interrupts the worker, which the runnable's interrupt check relies
				// on to stop without queuing more UI work.
				executorService.shutdownNow();
				image.dispose();
				// The GC is disposed after the Image it draws on, both on the UI thread during
				// disposal.
				gc.dispose();
				ThemeUtils.removeListener(themeChangeListener);
			});
		} catch (IOException e) {
			// On failure gc stays null and no task runs, so start() would fail with no frames
			// loaded.
			logger.error("IOException while attempting to create AnimatedImage. The most likely reason is that the file could not be found. gifFilePath: " + filepath, e);
		}
	}

	/**
	 * Starts the animation by launching the animationRunnable at the pre-determined frame rate.
	 */
	public void start() {
		if (animationTask == null) {
			// GIF delayTime is in hundredths of a second, so 10 becomes 100 ms. Only frame 0's
			// delay sets the rate for every frame; a delay of 0 (none given) is taken as 10, since
			// scheduleAtFixedRate needs a positive period.
			animationTask = executorService.scheduleAtFixedRate(animationRunnable, 0, (loader.data[0].delayTime > 0 ? loader.data[0].delayTime : 10) * 10, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Stops the animation by cancelling the animationTask without interrupting a running frame.
	 */
	public void stop() {
		if (animationTask != null) {
			// false lets a tick already running finish; its queued UI work still checks disposal
			// before drawing.
			animationTask.cancel(false);
			animationTask = null;
		}
	}

	/**
	 * Shows the image and starts the animation.
	 */
	public void show() {
		ControlUtils.setControlCollapsed(this, false);
		start();
	}

	/**
	 * Hides the image and stops the animation.
	 */
	public void hide() {
		ControlUtils.setControlCollapsed(this, true);
		stop();
	}

	/**
	 * Retrieves an accessor for test-related data and methods for unit tests.
	 *
	 * @return an accessor to retrieve test data and run test methods.
	 */
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	/**
	 * Test accessor that is passed to test classes to be able to retrieve data not normally accessible, either through
	 * public accessors or otherwise.
	 */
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

		public Future<?> animateSingleFrame() {
			stop();
			// Runs exactly one tick on the worker thread after cancelling the schedule, so tests
			// can step frames deterministically.
			return executorService.submit(animationRunnable);
		}
	}
}
