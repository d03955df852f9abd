package com.telnovia.desktop.eclipse.services;

import org.eclipse.core.resources.IMarker;

public interface MarkerService {
   /**
    * Returns the IMarker that has been selected by the user.
    */
   IMarker findClickedMarker();
}
