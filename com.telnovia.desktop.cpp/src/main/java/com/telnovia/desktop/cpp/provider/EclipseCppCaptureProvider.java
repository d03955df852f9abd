/*
 * Builds a capture configuration that tells how to build and clean each Eclipse C/C++ project
 * whose resources are to be captured. createCaptureConfiguration groups the requested resources by
 * project name. For the first resource of each project it regenerates makefiles through
 * generateMakeFile, then reads the default configuration's builder to assemble build and clean
 * command lines, a working directory and a project location. Later resources of that project are
 * only added as source files, and all per-project commands are finally merged into one
 * configuration.
 */
package com.telnovia.desktop.cpp.provider;

import com.google.common.collect.ImmutableSet;
import com.telnovia.desktop.core.models.resources.Resource;
import com.telnovia.desktop.core.services.ServiceProvider;
import com.telnovia.desktop.core.services.providers.AbstractCppCaptureProvider;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;
import com.telnovia.desktop.eclipse.resources.EclipseResource;
import com.telnovia.sig.desktop.controller.services.analysis.CaptureConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.jetbrains.annotations.NotNull;

public class EclipseCppCaptureProvider extends AbstractCppCaptureProvider {
    private static final CSLogger logger = Logger.getLogger(EclipseCppCaptureProvider.class.getName());

    public EclipseCppCaptureProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    protected CaptureConfiguration createCaptureConfiguration(@NotNull ImmutableSet<Resource> toCapture) {

        CaptureConfiguration.Builder configBuilder = CaptureConfiguration.newBuilder();
        // Keyed by project name, so the TreeMap makes the final merge order alphabetical; an empty
        // input leaves it empty and the result holds no build commands.
        Map<String, CaptureConfiguration.BuildCommand.Builder> buildCommandBuilderMap = new TreeMap<>();
        for (Resource entry : toCapture) {
            // Every resource must be an EclipseResource, or this cast throws ClassCastException.
            IResource resource = ((EclipseResource) entry).getResource();
            IProject project = resource.getProject();

            //check if we have already captured a project
            CaptureConfiguration.BuildCommand.Builder buildBuilder = buildCommandBuilderMap.get(project.getName());

            if (buildBuilder != null) {
                //if we have, add this source to it
                buildBuilder.addSourceFiles(entry.getAbsolutePath());
                continue;
            }

            // If build info, the default configuration or its builder is missing, nothing is
            // stored for the project, so each later resource of it repeats this lookup and the
            // resource lands in no build command.
            IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
            if (buildInfo != null) {
                IConfiguration selectedConfiguration = buildInfo.getDefaultConfiguration();
                if (selectedConfiguration != null) {
                    //Always regenerate makefiles.
                    try {
                        generateMakeFile(project, selectedConfiguration);
                    } catch (CoreException e) {
                        // Generation failure is not fatal: the builder is still read and the
                        // command still assembled.
                        logger.warn("Unable to generate make file", e);
                    }
                    IBuilder builder = selectedConfiguration.getBuilder();

                    if (builder != null) {
                        buildBuilder = CaptureConfiguration.BuildCommand.newBuilder();
                        List<String> buildCommand = new ArrayList<>();
                        List<String> cleanCommand = new ArrayList<>();


                        // Build and clean start with the same executable, and each argument
                        // string, including the whole build-arguments text, is added as one list
                        // element without splitting.
                        buildCommand.add(builder.getBuildCommand().toString());
                        cleanCommand.add(builder.getBuildCommand().toString());

                        String buildArguments = builder.getBuildArguments();
                        if (StringUtils.isNotEmpty(buildArguments)) {
                            buildCommand.add(buildArguments);
                            cleanCommand.add(buildArguments);
                        }
                        // For example, with no arguments, an empty incremental target and a full
                        // target of all, the build list becomes the command followed by all; the
                        // clean target is added with no emptiness check.
                        String buildTarget = builder.getIncrementalBuildTarget();
                        if (StringUtils.isEmpty(buildTarget)) {
                            buildTarget = builder.getFullBuildTarget();
                        }
                        buildCommand.add(buildTarget);
                        cleanCommand.add(builder.getCleanBuildTarget());
                        buildBuilder.addAllBuildCommand(buildCommand)
                                .addAllCleanCommand(cleanCommand)
                                .setWorkingDirectory(builder.getBuildLocation().toFile().getAbsolutePath())
                                .addSourceFiles(entry.getAbsolutePath())
                                .setProjectLocation(project.getLocation().toFile().getAbsolutePath());

                        buildCommandBuilderMap.put(project.getName(), buildBuilder);
                    }
                }
            }
        }

        // Each project's builder is wrapped in a configuration holding only that command and
        // merged into configBuilder in the map's name order.
        buildCommandBuilderMap.values().forEach(commandBuilder -> configBuilder.mergeFrom(CaptureConfiguration.newBuilder().addBuildCommands(commandBuilder.build()).build()));

        return configBuilder.build();
    }

    /**
     * Regenerates makefiles only when managed build is on and the builder has a file generator,
     * and otherwise does nothing; the NullProgressMonitor reports no progress, and a CoreException
     * propagates to the caller.
     */
    private void generateMakeFile(IProject project, IConfiguration configuration) throws CoreException {
        IProgressMonitor monitor = new NullProgressMonitor();

        if (configuration.isManagedBuildOn()) {
            IManagedBuilderMakefileGenerator generator = configuration.getBuilder().getBuildFileGenerator();

            if (generator != null) {
                // Generators of the second interface are initialized from the configuration and
                // its builder; others fall back to the project and its build info, looked up
                // again.
                if (generator instanceof IManagedBuilderMakefileGenerator2) {
                    IManagedBuilderMakefileGenerator2 v2Generator = (IManagedBuilderMakefileGenerator2) generator;
                    // 10 is the incremental build kind
                    v2Generator.initialize(10, configuration, configuration.getBuilder(), monitor);
                } else {
                    generator.initialize(project, ManagedBuildManager.getBuildInfo(project), monitor);
                }

                generator.regenerateMakefiles();
            }
        }
    }
}
