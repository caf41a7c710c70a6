package api.media;

/**
 * The layout type the engine names in onLayoutChanged. No code acts on it, so no constant is
 * declared; Gson turns any name it does not know into null.
 */
public enum LayoutType {
}
