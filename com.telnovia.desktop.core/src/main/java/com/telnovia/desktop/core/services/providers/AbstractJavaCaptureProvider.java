/*
 * Builds a capture configuration for Java sources. The input resources are first narrowed with
 * ResourceUtils.getJavaResources, the subclass turns what remains into emit configurations, and
 * those are wrapped into one CaptureConfiguration. The async variant runs the same three steps as
 * a chain of stages, each on the common pool once the previous one finishes. Subclasses also get
 * helpers that build emit settings with optional fields left unset, and that sort and de-duplicate
 * the file lists of an emit builder.
 */
package com.telnovia.desktop.core.services.providers;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.models.resources.ResourceUtils;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.impl.ProviderBase;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Java specific implementation of capture.
 */
public abstract class AbstractJavaCaptureProvider extends ProviderBase implements CaptureProvider {
	public AbstractJavaCaptureProvider(@NotNull final ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	public CaptureConfiguration getCaptureConfiguration(@NotNull final ImmutableSet<Resource> toCapture) {
		final ImmutableSet<Resource> sourcesToCapture = ResourceUtils.getJavaResources(toCapture);
		final Collection<CaptureConfiguration.EmitConfiguration> emitConfigurations = getEmitConfigurations(sourcesToCapture);

		return createCaptureConfiguration(emitConfigurations);
	}

	@Override
	public CompletableFuture<CaptureConfiguration> getCaptureConfigurationAsync(@NotNull final ImmutableSet<Resource> toCapture) {
		// start the async pipeline
		final CompletableFuture<Collection<Resource>> sourcesToCapture = CompletableFuture.supplyAsync(() -> ResourceUtils.getJavaResources(toCapture));
		// Each stage starts only after the previous one completes; an exception in any stage
		// completes the returned future exceptionally and the later stages never run.
		final CompletableFuture<Collection<CaptureConfiguration.EmitConfiguration>> emitConfigurations = sourcesToCapture.thenApplyAsync(this::getEmitConfigurations);
		return emitConfigurations.thenApplyAsync(this::createCaptureConfiguration);
	}

	protected CaptureConfiguration createCaptureConfiguration(final Collection<CaptureConfiguration.EmitConfiguration> emitConfigurations) {
		final CaptureConfiguration.Builder builder = CaptureConfiguration.newBuilder();
		builder.addAllEmitConfigurations(emitConfigurations);

		return builder.build();
	}

	protected CaptureConfiguration.EmitConfigurationSettings getEmitConfigurationSettings(@NotNull final String sourceVersion,
			@NotNull final String bootclassPath,
			@NotNull final String classpath,
			@NotNull final String encoding,
			@Nullable final String outputDirectory,
			final String sdkPath,
			final String sdkVersion,
			final String moduleSourcePath) {
		final CaptureConfiguration.EmitConfigurationSettings.Builder builder = CaptureConfiguration.EmitConfigurationSettings.newBuilder();
		builder.setSourceVersion(sourceVersion);
		builder.setBootClassPath(bootclassPath);
		// Classpath, output directory, SDK path, SDK version and module source path are set only
		// when non-null and non-empty, so an empty string leaves the field unset instead of
		// storing a blank. Source version, boot class path and encoding are always set.
		if (StringUtils.isNotEmpty(classpath)) {
			builder.setClassPath(classpath);
		}
		builder.setEncoding(encoding);
		if (StringUtils.isNotEmpty(outputDirectory)) {
			builder.setOutputDir(outputDirectory);
		}
		if (StringUtils.isNotEmpty(sdkPath)) {
			builder.setSdkPath(sdkPath);
		}
		if (StringUtils.isNotEmpty(sdkVersion)) {
			builder.setSdkVersion(sdkVersion);
		}
		if (StringUtils.isNotEmpty(moduleSourcePath)) {
			builder.setModuleSourcePath(moduleSourcePath);
		}
		return builder.build();
	}

	protected abstract Collection<CaptureConfiguration.EmitConfiguration> getEmitConfigurations(@NotNull final Collection<Resource> sourcesToCapture);

	public abstract String getProviderName();

	/*
	 * You are not supposed to call .clear() while iterating over one or more of the view collections (because of ConcurrentModificationException). The
	 * suggested work around is to copy the source collection into a temporary one.
	 */
	protected void makeEmitConfigurationSortedUnique(@NotNull final CaptureConfiguration.EmitConfiguration.Builder builder) {
		// A TreeSet both drops duplicates and orders paths in natural string order, so source
		// files [b.java, a.java, b.java] become [a.java, b.java]; class files get the same
		// treatment below.
		Set<String> uniquePaths = new TreeSet<String>(builder.getSourceFilesList());
		builder.clearSourceFiles();
		builder.addAllSourceFiles(uniquePaths);
		uniquePaths = new TreeSet<String>(builder.getClassFilesList());
		builder.clearClassFiles();
		builder.addAllClassFiles(uniquePaths);
	}
}
