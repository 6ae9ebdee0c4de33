package ch.sbb.spc;

/**
 * The SwissPass environment whose hosts Settings derives its URLs from.
 */
public enum Environment {
    PRODUCTION,
    INTEGRATION,
    DEVELOPMENT
}
