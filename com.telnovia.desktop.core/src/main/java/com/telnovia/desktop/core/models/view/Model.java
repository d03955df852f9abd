package com.telnovia.desktop.core.models.view;

// marker interface
public interface Model {
}
