package com.calterix.routes;

/**
 * This is the kind of route info
 * that helps to classify it
 */
public enum RouteInfoItemKind {

  /**
   * This is a warning
   */
  Warning,
  
  /**
   * This is a direction where to go
   */
  WayDirections,

  /**
   * This is a simple information to the user
   */
  Info;
}
