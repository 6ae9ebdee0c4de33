package com.calterix.routes;

/**
 * The Enum WayLevelChangeKind.
 */
enum WayLevelChangeKind {

	/** The None. */
	None,
	/** The Up. */
	Up,
	/** The Down. */
	Down
}
