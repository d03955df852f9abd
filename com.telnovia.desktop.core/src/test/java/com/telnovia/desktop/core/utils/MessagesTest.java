package com.telnovia.desktop.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.MessageFormat;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class MessagesTest {
    @Test
    void returnsTheTextOfAViewKey() {
        // ContributingEventsViewImpl labels its context menu with this key.
        assertEquals("Copy All", Messages.getMessage("ContextMenuCopyAll"));
        // IssuesViewFactory formats the issue count into this one.
        assertEquals("Issues (3)", MessageFormat.format(Messages.getMessage("IssuesViewTitle"), 3));
    }

    @Test
    void refusesAnUnknownKey() {
        // An unknown key throws rather than returning a placeholder text.
        assertThrows(MissingResourceException.class, () -> Messages.getMessage("NoSuchKey"));
    }
}
