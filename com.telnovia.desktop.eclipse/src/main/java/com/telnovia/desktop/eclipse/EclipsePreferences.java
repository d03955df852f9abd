package com.telnovia.desktop.eclipse;

import com.telnovia.desktop.core.models.tabs.CodeSightTab;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Manager for storing and accessing preferences for Eclipse
 */
public enum EclipsePreferences {

    /**
     * An enum with no constants acts as a static-only holder.
     */
    ;

    /**
     * This is held only in memory, is not persisted to the preference store, and starts as null on
     * each run.
     */
    private static CodeSightTab selectedCodeSightToolWindowTab = null;

    private static final CSLogger logger = Logger.getLogger(EclipsePreferences.class.getName());

    /**
     * @return the selectedCodeSightToolWindowTab
     */
    public static CodeSightTab getSelectedCodeSightToolWindowTab() {
        return selectedCodeSightToolWindowTab;
    }

    /**
     * @param tabId the selectedCodeSightToolWindowTab to set
     */
    public static void setSelectedCodeSightToolWindowTab(CodeSightTab tabId) {
        EclipsePreferences.selectedCodeSightToolWindowTab = tabId;
    }

    /**
     * Wrapper for {@link EclipsePreferences#getPreference(IScopeContext, String)} that
     * uses the default Eclipse InstanceScope.
     *
     * @param key The key corresponding to the required preference value
     * @return The requested preference value or null if the given preference key doesn't exist.
     */
    public static String getPreference(String key) {
        return getPreference(InstanceScope.INSTANCE, key);
    }

    /**
     * Only gets the preference if the Synopsys preference node has already been created at the given
     * scope.
     *
     * @param scopeContext The Eclipse software scope context to access the preference
     * @param key          The key corresponding to the required preference value
     * @return The requested preference value or null if the given preference key doesn't exist or
     * the Synopsys preference node has not yet been created at the given scope.
     */
    public static String getPreference(IScopeContext scopeContext, String key) {
        IEclipsePreferences prefs = getSynopsysNodeIfExists(scopeContext);
        // Reads never create the node, so an unset key and a scope that has never been written
        // both return null.
        return (key != null && prefs != null) ? prefs.get(key, null) : null;
    }

    /**
     * Wrapper for {@link #getPreferenceBoolean(IScopeContext, String, boolean)} that uses the
     * default Eclipse InstanceScope.
     *
     * @param key          The key corresponding to the required preference value
     * @param defaultValue The default value to return if the preference doesn't exist
     * @return The requested preference value
     */
    public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return getPreferenceBoolean(InstanceScope.INSTANCE, key, defaultValue);
    }

    /**
     * Only gets the preference if the Synopsys preference node has already been created at the given
     * scope.
     *
     * @param scopeContext The Eclipse software scope context to access the preference
     * @param key          The key corresponding to the required preference value
     * @param defaultValue The default value to return if the preference does not exist
     * @return The requested preference value or defaultValue if the given preference key doesn't exist or
     * the Synopsys preference node has not yet been created at the given scope.
     */
    public static boolean getPreferenceBoolean(IScopeContext scopeContext, String key, boolean defaultValue) {
        IEclipsePreferences prefs = getSynopsysNodeIfExists(scopeContext);
        // The default is returned when the key is null, when the node does not exist, or when the
        // stored value is missing.
        return (key != null && prefs != null) ? prefs.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Sets the given preference to the given value.
     *
     * @param key   The key corresponding to the preference value to set
     * @param value The new preference value to set
     * @return True if the preference was set successfully, false otherwise.
     */
    public static boolean setPreference(String key, String value) {
        // Unlike the getters, writes use getNode directly. This creates the Synopsys node on the
        // instance scope if needed, so after the first write the getters can see it.
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(Activator.ID);
        // A null value is rejected rather than treated as a removal; use removePreference to
        // delete a key.
        if (key == null || value == null || prefs == null) return false;

        prefs.put(key, value);
        // Each write is flushed right away. A flush failure is only logged, so the method still
        // returns true.
        flushPreferences(prefs);
        return true;
    }

    /**
     * Sets the given preference to the given boolean value.
     *
     * @param key   The key corresponding to the preference value to set
     * @param value The new preference boolean value to set
     * @return True if the preference was set successfully, false otherwise.
     */
    public static boolean setPreferenceBoolean(String key, boolean value) {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(Activator.ID);
        if (key == null || prefs == null) return false;

        prefs.putBoolean(key, value);
        flushPreferences(prefs);
        return true;
    }

    /**
     * Removes the given preference from the Synopsys preference node at the default
     * Eclipse InstanceScope.
     *
     * @param key The Synopsys preference key to remove if it exists.
     */
    public static void removePreference(String key) {
        removePreference(InstanceScope.INSTANCE, key);
    }

    /**
     * Removes the given preference from the Synopsys preference node at the given scope.
     *
     * @param scopeContext The Eclipse software scope context to access the preference
     * @param key          The Synopsys preference key to remove if it exists.
     */
    public static void removePreference(IScopeContext scopeContext, String key) {
        // When the node does not exist, nothing is created and this call does nothing.
        IEclipsePreferences prefs = getSynopsysNodeIfExists(scopeContext);
        if (key != null && prefs != null) {
            prefs.remove(key);
            flushPreferences(prefs);
        }
    }

    /**
     * Determines whether the Synopsys preference node exists at the given Eclipse scope
     * context. Handles and logs any exceptions internally.
     *
     * @param scopeContext The Eclipse software scope context to access the preference
     * @return true if the Synopsys preference node is already set, false otherwise.
     */
    public static boolean doesSynopsysPreferenceNodeExist(IScopeContext scopeContext) {
        // An empty path gives the root node of the scope, so the existence check is made against
        // that root.
        IEclipsePreferences node = scopeContext.getNode("");
        try {
            return node.nodeExists(Activator.ID);
        } catch (Exception e) {
            logger.error("Exception while checking if Synopsys preference node exists at path: " + node.absolutePath(), e);
        }
        return false;
    }

    /**
     * Removes the Synopsys preference node for the given Eclipse scope context.
     *
     * @param scopeContext The Eclipse software scope context for the Synopsys preferences
     */
    public static void removeSynopsysPreferenceNode(IScopeContext scopeContext) {
        // This check keeps getNode below from creating the very node that is about to be removed.
        if (doesSynopsysPreferenceNodeExist(scopeContext)) {
            IEclipsePreferences node = scopeContext.getNode(Activator.ID);
            try {
                for (String key : node.keys()) {
                    node.remove(key);
                }
                // Keys are cleared and flushed before removeNode, so the cleared state is
                // persisted even if removing the node fails.
                node.flush();
                node.removeNode();
            } catch (BackingStoreException e) {
                logger.error("Error removing Synopsys preference node at path: " + node.absolutePath(), e);
            }
        }
    }

    /**
     * Handles {@link BackingStoreException}s internally during flush.
     *
     * @param prefs The Eclipse Preferences node to flush changes to
     */
    private static void flushPreferences(IEclipsePreferences prefs) {
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            logger.error("Exception thrown while flushing preference changes!", e);
        }
    }

    /**
     * Gets the {@link IEclipsePreferences} node for the Synopsys preferences at the given scope
     * iff the Synopsys preference node has already been created. To determine whether the node
     * already exists see {@link EclipsePreferences#doesSynopsysPreferenceNodeExist(IScopeContext)}
     * before calling this method.
     *
     * @param scopeContext The Eclipse software scope context to get the preferences from
     * @return The {@link IEclipsePreferences} for the Synopsys preferences at the given scopeContext
     */
    private static IEclipsePreferences getSynopsysNodeIfExists(IScopeContext scopeContext) {
        // Callers must treat null as "not yet written at this scope" and not as an error.
        return doesSynopsysPreferenceNodeExist(scopeContext) ? scopeContext.getNode(Activator.ID) : null;
    }
}
