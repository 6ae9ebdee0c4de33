package com.calterix.routes;

/**
 * This class provides information about where to go next on a path to the destination
 * The information is about the distance and where to go
 */
final public class RouteInfoItem {

  /**
   * The text description of the information. This could be "In 10m leave the stairs on floor 1" or "25m to Meeting Room 4"
   */
  final protected String text;

  /**
   * The kind of info item
   */
  final protected RouteInfoItemKind kind;

  /**
   * Only created inside the package. Both fields are final, so an item never changes. The text may
   * be empty.
   */
  protected RouteInfoItem(RouteInfoItemKind kind, String text) {
    this.text = text;
    this.kind = kind;
  }

  /**
   * Returns the text for routeinfo
   * @return the text
   */
  public String getText() {
    return text;
  }
  
  /**
   * Returns the kind of this route info item
   * @return the route info
   */
  public RouteInfoItemKind getKind() {
    return kind;
  }

}
