package app.core;

/** One UI text in simplified Chinese, traditional Chinese and English. */
public final class LocalizedText {
    public final String zhCn;
    public final String zhTw;
    public final String en;

    public LocalizedText(String zhCn, String zhTw, String en) {
        this.zhCn = zhCn;
        this.zhTw = zhTw;
        this.en = en;
    }
}
