package com.telnovia.desktop.core.models.resources;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

/**
 * An enum with no constants, used only as a holder for static helpers that can never be
 * instantiated.
 */
public enum ResourceUtils {
    ;

    /**
     * Extensions are stored in lower case without the dot, the same form that getFileExtension
     * returns, so a set lookup matches them exactly.
     */
    public static final ImmutableSet<String> JAVA_EXTENSIONS = ImmutableSet.of("java");

    public static final ImmutableSet<String> FRONTIER_EXTENSIONS = ImmutableSet.of("js", "php", "rb", "py", "htm", "html", "jsp", "jspx");

    /**
     * Java extensions first, then the rest; the builder keeps insertion order and drops
     * duplicates, so this holds nine entries.
     */
    public static final ImmutableSet<String> ALL_EXTENSIONS;

    static {
        final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.addAll(JAVA_EXTENSIONS);
        builder.addAll(FRONTIER_EXTENSIONS);
        ALL_EXTENSIONS = builder.build();
    }

    /**
     * Given a collection of resources, gets only those resources that are
     * .java. If a resource is a directory, recursively walks it for .java
     * resources.
     *
     * @param selectedResources the resources interested with
     * @return a collection of all .java resources recursively reachable from
     * the provided collection of resources
     */
    public static ImmutableSet<Resource> getJavaResources(final ImmutableCollection<Resource> selectedResources) {
        // Matching is case-sensitive, so a file named "A.JAVA" is not picked up.
        return getResourceWithExtension(selectedResources, JAVA_EXTENSIONS);
    }

    /**
     * Keeps only those expanded resources whose extension is in the given set. A resource with a
     * null extension never matches, since an ImmutableSet holds no null.
     */
    private static ImmutableSet<Resource> getResourceWithExtension(
            final ImmutableCollection<Resource> selectedResources,
            final ImmutableSet<String> extensions
    ) {
        final ImmutableSet.Builder<Resource> backingSet = ImmutableSet.builder();
        // Expansion happens before filtering, so directories are searched but never returned
        // themselves; a directory has no extension in the set.
        for (final Resource resource : getExpandedResources(selectedResources)) {
            if (extensions.contains(resource.getFileExtension())) {
                backingSet.add(resource);
            }
        }
        return backingSet.build();
    }

    /**
     * Expands selected resources to get all child resources.
     *
     * @param selectedResources the resources interested with
     * @return a collection of all resources recursively reachable from the
     * provided collection of resources
     */
    public static ImmutableSet<Resource> getExpandedResources(final ImmutableCollection<Resource> selectedResources) {
        // Using a set builder removes duplicates when a selected resource is also a descendant of
        // another selected resource. An empty input gives an empty set.
        final ImmutableSet.Builder<Resource> seedResources = ImmutableSet.builder();

        for (final Resource selectedResource : selectedResources) {
            seedResources.add(selectedResource);
            // This relies on getDescendants already being recursive; only one level of the call is
            // made here.
            seedResources.addAll(selectedResource.getDescendants());
        }

        return seedResources.build();
    }

    /**
     * Collects the absolute paths of every file under the resource whose name begins with the
     * prefix. For example, the prefix "Foo" matches both "Foo.class" and "Foo$1.class".
     */
    public static Set<String> findAllMatching(final Resource resource, final String fileNameToMatch) {
        final var classFiles = new HashSet<String>();
        findAllMatching(resource, fileNameToMatch, classFiles);
        return classFiles;
    }

    /**
     * Package-private so that tests can pass in their own accumulator. Directories are never
     * added, only the files beneath them.
     */
    static void findAllMatching(final Resource resource, final String fileNameToMatch, final Set<String> classFiles) {
        if (resource.isDirectory()) {
            for (final var child : resource.getDescendants()) {
                findAllMatching(child, fileNameToMatch, classFiles);
            }
        } else {
            if (resource.getName().startsWith(fileNameToMatch)) {
                classFiles.add(resource.getAbsolutePath());
            }
        }
    }

}
