/*
 * Holds every on-screen string in three renderings (simplified Chinese, traditional Chinese,
 * English) and picks one by the current language. A static block loads the fixed key list into an
 * ordered map once, when the class is first used. translate looks up a key and chooses a rendering
 * from the ordinal of the shared language field, which any thread may change at any time.
 * translateFormat builds on translate, filling %s and %d placeholders with fixed US formatting so
 * numbers look the same whatever the device locale.
 */
package app.core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.UnknownModeException;

/**
 * 全域 UI 多語字典
 */
public abstract class UiStrings {

    /**
     * Read fresh on every translate call; volatile makes a language change from one thread visible
     * to all others, so the next lookup uses it without a restart. The starting value comes from
     * LanguageDefaults.resolve() during class initialisation.
     */
    public static volatile UiLanguage language = LanguageDefaults.resolve();

    /**
     * Assigned exactly once, in the static block below. LinkedHashMap keeps the insertion order of
     * the list, so iterating it yields keys grouped by screen as they are written here.
     */
    public static final LinkedHashMap<String, LocalizedText> translations;

    static {
        // Each LocalizedText takes simplified Chinese first, traditional second and English third,
        // matching the ordinals 0, 1 and 2 used in translate. List.of and Map.entry throw
        // NullPointerException on a null key or text, so a missing value fails at class load
        // rather than at display time. Placeholders must agree across all three renderings, for
        // example page_info has three %d in each, or formatting breaks in only one language.
        List<Map.Entry<String, LocalizedText>> entries = List.of(
                // --- 連線與發現 ---
                Map.entry("searching", new LocalizedText("正在局域网中搜索 prilavex.local 主机…", "正在區域網路中搜尋 prilavex.local 主機…", "Searching for prilavex.local on LAN...")),
                Map.entry("not_found", new LocalizedText("未在局域网找到 prilavex.local 主机\n请确认电视与蛮牛在同一局域网，或手动输入主机 IP", "未在區域網路找到 prilavex.local 主機\n請確認電視與蠻牛在同一區域網路，或手動輸入主機 IP", "prilavex.local not found on LAN.\nEnsure TV and PrilaVex are on the same network, or enter host IP.")),
                Map.entry("hint_ip", new LocalizedText("输入主机 IP（例如 192.168.10.10 或 prilavex.local）", "輸入主機 IP（例如 192.168.10.10 或 prilavex.local）", "Enter host IP (e.g., 192.168.10.10 or prilavex.local)")),
                Map.entry("btn_connect", new LocalizedText("连接蛮牛主机", "連接蠻牛主機", "Connect to PrilaVex")),
                Map.entry("btn_retry", new LocalizedText("重新自动搜索", "重新自動搜尋", "Retry Discovery")),
                Map.entry("toast_empty_ip", new LocalizedText("请输入主机 IP 地址", "請輸入主機 IP 位址", "Please enter a host IP")),
                Map.entry("reconnecting", new LocalizedText("正在重连 %s…", "正在重連 %s…", "Reconnecting to %s...")),

                // --- 前台舞台 ---
                Map.entry("no_track", new LocalizedText("等待播放曲目", "等待播放曲目", "Ready to Play")),
                Map.entry("no_album", new LocalizedText("按「音乐宝库」从大屏唱片墙选歌", "按「音樂寶庫」從大螢幕唱片牆選歌", "Open Music Vault to pick an album")),
                Map.entry("btn_library", new LocalizedText("音乐宝库", "音樂寶庫", "Music Vault")),
                Map.entry("btn_prev", new LocalizedText("上一曲", "上一曲", "Prev")),
                Map.entry("btn_play", new LocalizedText("播放", "播放", "Play")),
                Map.entry("btn_pause", new LocalizedText("暂停", "暫停", "Pause")),
                Map.entry("btn_next", new LocalizedText("下一曲", "下一曲", "Next")),
                Map.entry("btn_spectrum", new LocalizedText("全屏频谱", "全螢幕頻譜", "Spectrum")),
                Map.entry("btn_settings", new LocalizedText("发烧设置", "發燒設定", "Settings")),
                Map.entry("btn_dac", new LocalizedText("解码器", "解碼器", "DAC")),
                Map.entry("dac_only_one", new LocalizedText("当前仅有一个可用解码器", "目前僅有一個可用解碼器", "Only one DAC output available")),
                Map.entry("dac_switched", new LocalizedText("已切换解码器：%s", "已切換解碼器：%s", "DAC Switched: %s")),
                Map.entry("dac_switch_failed", new LocalizedText("解码器切换失败，请重试", "解碼器切換失敗，請重試", "Failed to switch DAC")),
                Map.entry("dac_dialog_title", new LocalizedText("选择音频输出解码器", "選擇音訊輸出解碼器", "Select Audio DAC")),
                Map.entry("dac_active_tag", new LocalizedText("当前激活", "目前啟用", "ACTIVE")),

                // --- 炫波专区与频谱模式 ---
                Map.entry("spec_mode_classic", new LocalizedText("立柱分区频谱", "立柱分區頻譜", "Classic VFD")),
                Map.entry("spec_mode_starship", new LocalizedText("太空驾驶", "太空駕駛", "Starship Drive")),
                Map.entry("spec_mode_helix", new LocalizedText("立体声双螺旋", "立體聲雙螺旋", "Stereo 3D Helix")),
                Map.entry("spec_mode_waterfall", new LocalizedText("3D 柱面声学瀑布流", "3D 柱面聲學瀑布流", "3D Acoustic Tunnel")),
                Map.entry("spec_prev_track", new LocalizedText("◀ 上一曲", "◀ 上一曲", "◀ Previous Track")),
                Map.entry("spec_next_track", new LocalizedText("下一曲 ▶", "下一曲 ▶", "Next Track ▶")),
                Map.entry("spec_hint", new LocalizedText("确定切引擎 · 上下切配色 · 左右切歌 · 返回回主舞台", "確定切引擎 · 上下切配色 · 左右切歌 · 返回回主舞台", "OK: Engine · U/D: Theme · L/R: Track · Back: Stage")),
                Map.entry("bitperfect_vol_lock", new LocalizedText("BitPerfect 源码直出模式 · 请使用后级功放调节音量", "BitPerfect 源碼直出模式 · 請使用後級功放調節音量", "BitPerfect Direct Mode · Please adjust volume on your amplifier")),
                Map.entry("volume_toast", new LocalizedText("音量：%d%%", "音量：%d%%", "Volume: %d%%")),
                Map.entry("storm_loading", new LocalizedText("正在装入内存池… %d%%", "正在裝入記憶體池… %d%%", "Loading into RAM Pool… %d%%")),
                Map.entry("library_scanning", new LocalizedText("正在扫描曲库… %d%%", "正在掃描曲庫… %d%%", "Scanning Library… %d%%")),

                // --- 音乐宝库 (Tabs & Favorites) ---
                Map.entry("tab_pool", new LocalizedText("当前播放池", "目前播放池", "Play Pool")),
                Map.entry("tab_albums", new LocalizedText("全部专辑", "全部專輯", "All Albums")),
                Map.entry("tab_favorites", new LocalizedText("我的收藏", "我的收藏", "Favorites")),
                Map.entry("tab_cd", new LocalizedText("CD", "CD", "CD")),
                Map.entry("tab_ext", new LocalizedText("外置硬盘", "外置硬碟", "External")),
                Map.entry("tab_nas", new LocalizedText("NAS空间", "NAS空間", "NAS")),
                Map.entry("fav_added", new LocalizedText("已添加至我的收藏：%s", "已加入我的收藏：%s", "Added to Favorites: %s")),
                Map.entry("fav_failed", new LocalizedText("添加收藏失败", "加入收藏失敗", "Failed to add to Favorites")),
                Map.entry("fav_removed", new LocalizedText("已取消收藏：%s", "已取消收藏：%s", "Removed from Favorites: %s")),
                Map.entry("fav_remove_failed", new LocalizedText("取消收藏失败", "取消收藏失敗", "Failed to remove from Favorites")),

                // --- CD 模块 ---
                Map.entry("cd_default_title", new LocalizedText("音频 CD 光盘", "音訊 CD 光碟", "Audio CD")),
                Map.entry("cd_no_disc", new LocalizedText("光驱已连接 · 请放入音频 CD 光盘", "光碟機已連接 · 請放入音訊 CD 光碟", "Drive Ready · Insert Audio CD")),
                Map.entry("cd_cdda_badge", new LocalizedText("16bit / 44.1kHz CDDA", "16bit / 44.1kHz CDDA", "16bit / 44.1kHz CDDA")),
                Map.entry("cd_playing_track", new LocalizedText("正在播放 CD 第 %d 轨…", "正在播放 CD 第 %d 軌…", "Playing CD Track %d…")),

                // --- 返回前台与核心通用 ---
                Map.entry("back_stage", new LocalizedText("返回主舞台", "返回主舞台", "Now Playing")),
                Map.entry("empty_list", new LocalizedText("暂无专辑数据", "暫無專輯資料", "No albums available")),
                Map.entry("loading_albums", new LocalizedText("正在读取专辑…", "正在讀取專輯…", "Loading albums…")),
                Map.entry("load_failed", new LocalizedText("读取专辑失败，请按「重试」", "讀取專輯失敗，請按「重試」", "Failed to load albums. Press Retry.")),
                Map.entry("btn_prev_page", new LocalizedText("上一页", "上一頁", "Prev Page")),
                Map.entry("btn_next_page", new LocalizedText("下一页", "下一頁", "Next Page")),
                Map.entry("btn_lib_retry", new LocalizedText("重试", "重試", "Retry")),
                Map.entry("page_info", new LocalizedText("第 %d / %d 页 · 共 %d 张", "第 %d / %d 頁 · 共 %d 張", "Page %d / %d · %d Albums")),
                Map.entry("tracks_count", new LocalizedText("%d 首曲目", "%d 首曲目", "%d tracks")),

                // --- 设置面板 ---
                Map.entry("settings_title", new LocalizedText("快捷发烧设置", "快捷發燒設定", "Audiophile Settings")),
                Map.entry("set_palette", new LocalizedText("频谱配色：%s", "頻譜配色：%s", "Spectrum: %s")),
                Map.entry("set_grid_on", new LocalizedText("VFD 栅格：开", "VFD 柵格：開", "VFD Grid: ON")),
                Map.entry("set_grid_off", new LocalizedText("VFD 栅格：关", "VFD 柵格：關", "VFD Grid: OFF")),
                Map.entry("set_saver_off", new LocalizedText("自动全屏频谱：关闭", "自動全螢幕頻譜：關閉", "Auto Spectrum: OFF")),
                Map.entry("set_saver_sec", new LocalizedText("自动全屏频谱：%d 秒", "自動全螢幕頻譜：%d 秒", "Auto Spectrum: %ds")),
                Map.entry("set_playmode", new LocalizedText("输出模式：%s", "輸出模式：%s", "Output: %s")),
                Map.entry("set_cache_ram", new LocalizedText("缓存模式：纯内存风暴 (RAM)", "快取模式：純記憶體風暴 (RAM)", "Cache: RAM Storm Mode")),
                Map.entry("set_cache_stream", new LocalizedText("缓存模式：流式播放 (Stream)", "快取模式：串流播放 (Stream)", "Cache: Stream Mode")),
                Map.entry("set_fullbit_on", new LocalizedText("最高位扩展：开", "最高位擴展：開", "Full Bit Expansion: ON")),
                Map.entry("set_fullbit_off", new LocalizedText("最高位扩展：关", "最高位擴展：關", "Full Bit Expansion: OFF")),
                Map.entry("set_loop", new LocalizedText("循环模式：%s", "循環模式：%s", "Loop: %s")),
                Map.entry("set_shuffle_on", new LocalizedText("随机播放：开", "隨機播放：開", "Shuffle: ON")),
                Map.entry("set_shuffle_off", new LocalizedText("随机播放：关", "隨機播放：關", "Shuffle: OFF")),
                Map.entry("set_lang", new LocalizedText("界面语言：%s", "介面語言：%s", "Language: %s")),
                Map.entry("set_zen_disabled", new LocalizedText("禅模式（暂未开放）", "禪模式（暫未開放）", "Zen Mode (Coming Soon)")),
                Map.entry("set_shutdown", new LocalizedText("安全关闭蛮牛主机", "安全關閉蠻牛主機", "Safe Shutdown Host")),
                Map.entry("set_host", new LocalizedText("切换 / 重新搜索主机", "切換 / 重新搜尋主機", "Switch Host")),
                Map.entry("set_dac", new LocalizedText("切换解码器：%s", "切換解碼器：%s", "DAC Output: %s")),
                Map.entry("loop_none", new LocalizedText("顺序", "順序", "Off")),
                Map.entry("loop_single", new LocalizedText("单曲", "單曲", "Single")),
                Map.entry("loop_album", new LocalizedText("专辑", "專輯", "Album")),
                Map.entry("loop_all", new LocalizedText("全部", "全部", "All")),

                // --- 禅模式、确认弹窗 ---
                Map.entry("zen_hint", new LocalizedText("禅模式运行中 · 按遥控器任意键唤醒屏幕", "禪模式運行中 · 按遙控器任意鍵喚醒螢幕", "Zen Mode Active · Press any key to wake")),
                Map.entry("shutdown_title", new LocalizedText("安全关闭蛮牛主机", "安全關閉蠻牛主機", "Safe Shutdown PrilaVex")),
                Map.entry("shutdown_msg", new LocalizedText("将先停止播放、同步磁盘后安全关机。\n确认要关闭蛮牛无头主机吗？", "將先停止播放、同步磁碟後安全關機。\n確認要關閉蠻牛無頭主機嗎？", "Playback will stop and disks will sync before power off.\nShut down PrilaVex host now?")),
                Map.entry("btn_cancel", new LocalizedText("取消", "取消", "Cancel")),
                Map.entry("btn_confirm_shutdown", new LocalizedText("确认关机", "確認關機", "Shutdown")),
                Map.entry("shutdown_sent", new LocalizedText("已发送安全关机指令，主机正在关机…", "已發送安全關機指令，主機正在關機…", "Safe shutdown command sent…")),
                Map.entry("exit_confirm", new LocalizedText("再按一次返回键退出 PrilaVex TV", "再按一次返回鍵退出 PrilaVex TV", "Press Back again to exit PrilaVex TV"))
        );
        // HashMap rounds 115 up to 128 buckets, giving a resize threshold of 96 at the default
        // 0.75 load factor; the 86 entries here stay below it, so filling the map never rehashes.
        LinkedHashMap<String, LocalizedText> map = new LinkedHashMap<>(115);
        // List.of does not reject repeated keys. If a key appears twice, put keeps the later text
        // but leaves the key at its first position in iteration order.
        for (Map.Entry<String, LocalizedText> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        // Published only once the copy loop has finished, so no reader can observe a half-filled
        // map through this field.
        translations = map;
    }

    /**
     * Returns the key itself when it is unknown, so a misspelled key shows up on screen as raw
     * text such as "btn_plya" instead of throwing. A null key also falls through to returning
     * null, because LinkedHashMap.get accepts null.
     */
    public static String translate(String key) {
        LocalizedText value = translations.get(key);
        // Done before language is read, so an unknown key never reaches the ordinal check below.
        if (value == null) return key;
        // 依語言序號取字：0 簡體、1 繁體、2 英文
        int ordinal = language.ordinal();
        // language is read only once here, so a language switch made by another thread during this
        // call cannot mix renderings within one lookup.
        if (ordinal != 0) {
            if (ordinal != 1) {
                // Any ordinal beyond 2 has no matching column in LocalizedText and ends in the
                // throw below instead of returning a wrong-language string.
                if (ordinal != 2) {
                    throw new UnknownModeException();
                }
                // Ordinal 2: for "btn_pause" this returns "Pause".
                return value.en;
            }
            // Ordinal 1: for "btn_pause" this returns "暫停".
            return value.zhTw;
        }
        // Ordinal 0: for "btn_pause" this returns "暫停" in its simplified form "暂停".
        return value.zhCn;
    }

    /**
     * Takes the translated pattern as a java.util.Formatter string. For example,
     * translateFormat("page_info", 2, 5, 48) with ordinal 2 gives "Page 2 / 5 · 48 Albums", and
     * "volume_toast" with 40 gives "Volume: 40%" because %% prints a single percent sign. Passing
     * too few arguments throws MissingFormatArgumentException, and a String where %d expects an
     * integer throws IllegalFormatConversionException. An unknown key is used as the pattern
     * itself.
     */
    public static String translateFormat(String key, Object... args) {
        // Locale.US keeps digits ASCII and free of locale-specific symbols whatever the system
        // locale. Arrays.copyOf hands format a shallow copy of the varargs array, so the array
        // cannot be changed under it. A null array, as opposed to a null element, throws
        // NullPointerException on args.length.
        return String.format(Locale.US, translate(key), Arrays.copyOf(args, args.length));
    }
}
