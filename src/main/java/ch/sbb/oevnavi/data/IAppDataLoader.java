package ch.sbb.oevnavi.data;

/**
 * Callback for AppDataLoader: the built AppData on success, or onError.
 */
public interface IAppDataLoader {
    public void onDataLoaded(AppData data);
    public void onError();
}
