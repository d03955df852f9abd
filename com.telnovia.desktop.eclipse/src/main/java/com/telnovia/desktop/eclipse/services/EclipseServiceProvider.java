/*
 * Finds service implementations through the Eclipse extension registry. getProvidersImpl scans
 * every extension of the provider extension point and keeps the elements whose providerClass
 * attribute equals the requested interface's name. For each kept element it loads the class named
 * by the "class" attribute as a ProviderFactory and asks that factory for an instance, passing
 * this provider in. getServiceImpl builds on that list and accepts zero or one result.
 */
package com.telnovia.desktop.eclipse.services;

import com.google.common.collect.ImmutableList;
import com.telnovia.desktop.core.services.ProviderFactory;
import com.telnovia.desktop.core.services.impl.AbstractServiceProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Resolves services from the "com.telnovia.desktop.providers" extension point, where each
 * extension names a service interface and a ProviderFactory class.
 */
public class EclipseServiceProvider extends AbstractServiceProvider {
    @Override
    protected <T> T getServiceImpl(Class<T> serviceInterface) {
        // Only non-null factory results are counted. No results yields null. Two or more, for
        // example two matching extensions whose factories both return an object, throws
        // IllegalArgumentException reporting "found 2".
        ImmutableList<T> implementations = getProvidersImpl(serviceInterface);

        if (implementations.isEmpty()) {
            return null;
        } else if (implementations.size() != 1) {
            throw new IllegalArgumentException(
                    String.format("Only one implementation of the %s service should be provided; found %d",
                            serviceInterface.getName(),
                            implementations.size()));
        }

        return implementations.get(0);
    }

    @Override
    protected <T> ImmutableList<T> getProvidersImpl(Class<T> serviceInterface) {
        // getName gives the binary name, so for a nested interface the attribute must use the
        // "Outer$Inner" form to match.
        final String serviceInterfaceName = serviceInterface.getName();
        // The registry is queried again on every call, and nothing is cached between lookups.
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.telnovia.desktop.providers");
        IExtension[] extensions = point.getExtensions();
        List<IConfigurationElement> extensionsList = new ArrayList<>();
        IExtension[] extensionArray = extensions;
        int extensionCount = extensions.length;

        for(int extensionIndex = 0; extensionIndex < extensionCount; ++extensionIndex) {
            IExtension extension = extensionArray[extensionIndex];
            IConfigurationElement[] elements;
            int elementCount = (elements = extension.getConfigurationElements()).length;

            // only the first "provider" element of each extension is considered
            for(int elementIndex = 0; elementIndex < elementCount; ++elementIndex) {
                IConfigurationElement element = elements[elementIndex];
                if ("provider".equals(element.getName())) {
                    if (serviceInterfaceName.equals(element.getAttribute("providerClass"))) {
                        extensionsList.add(element);
                    }
                    break;
                }
            }
        }

        ImmutableList.Builder<T> builder = ImmutableList.builder();
        for (IConfigurationElement element : extensionsList) {
            ProviderFactory factory;
            try {
                // A factory whose class cannot be loaded, or is not a ProviderFactory, is skipped
                // silently so the remaining extensions still get their turn.
                factory = (ProviderFactory)element.createExecutableExtension("class");
            } catch (CoreException | ClassCastException e) {
                continue;
            }

            // A factory may return null to decline, and then it adds nothing to the list.
            T impl = factory.create(serviceInterface, this);
            if (impl != null) {
                builder.add(impl);
            }
        }

        return builder.build();
    }
}
