package api.media;

/**
 * 布局模式, sent to the engine by name in setLayoutConfig.
 */
public enum LayoutMode {
    kLayoutModeNemoApp
}
