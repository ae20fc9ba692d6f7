package com.bridato.AnimalFaceApp;

/**
 * The drawable ids shown in the editors' lists. The editors switch on these ids, so every id that
 * a click handler names must be in the list that feeds it.
 */
public class CollageAssets {

    /** Sticker categories, in the order of the category strip. */
    public static final int[] stickerIcons = {
            R.drawable.ic_ani, R.drawable.ic_bina, R.drawable.ic_comic,
            R.drawable.ic_cloud, R.drawable.ic_cute, R.drawable.ic_noti,
            R.drawable.ic_love, R.drawable.ic_emo, R.drawable.ic_meme
    };

    public static final int[] aniStickers = {R.drawable.ani_01, R.drawable.ani_02, R.drawable.ani_03};
    public static final int[] binaStickers = {R.drawable.bina_01, R.drawable.bina_02, R.drawable.bina_03};
    public static final int[] comicStickers = {R.drawable.comic_01, R.drawable.comic_02, R.drawable.comic_03};
    public static final int[] cloudStickers = {R.drawable.cloud_01, R.drawable.cloud_02, R.drawable.cloud_03};
    public static final int[] cuteStickers = {R.drawable.cute_01, R.drawable.cute_02, R.drawable.cute_03};
    public static final int[] notiStickers = {R.drawable.noti_01, R.drawable.noti_02, R.drawable.noti_03};
    public static final int[] loveStickers = {R.drawable.love_01, R.drawable.love_02, R.drawable.love_03};
    /** emo_16 is also the icon of Collage's save dialog. */
    public static final int[] emoStickers = {R.drawable.emo_01, R.drawable.emo_02, R.drawable.emo_16};
    public static final int[] memeStickers = {R.drawable.meme_01, R.drawable.meme_02, R.drawable.meme_03};

    /** Bubble icons; ic_bubble_00 removes the bubble, each other one maps to bubble_NN. */
    public static final int[] bubbleIcons = {
            R.drawable.ic_bubble_00, R.drawable.ic_bubble_01, R.drawable.ic_bubble_02,
            R.drawable.ic_bubble_03, R.drawable.ic_bubble_04, R.drawable.ic_bubble_05,
            R.drawable.ic_bubble_06, R.drawable.ic_bubble_07, R.drawable.ic_bubble_08,
            R.drawable.ic_bubble_09, R.drawable.ic_bubble_10, R.drawable.ic_bubble_15,
            R.drawable.ic_bubble_16, R.drawable.ic_bubble_17, R.drawable.ic_bubble_18,
            R.drawable.ic_bubble_19, R.drawable.ic_bubble_20, R.drawable.ic_bubble_21
    };

    /** Colour swatches; each is drawn in the colour the editors map it to. */
    public static final int[] colorIcons = {
            R.drawable.col_01, R.drawable.col_02, R.drawable.col_03, R.drawable.col_04,
            R.drawable.col_05, R.drawable.col_06, R.drawable.col_07, R.drawable.col_08,
            R.drawable.col_09, R.drawable.col_10, R.drawable.col_11, R.drawable.col_12,
            R.drawable.col_13, R.drawable.col_14, R.drawable.col_15, R.drawable.col_16,
            R.drawable.col_17, R.drawable.col_18, R.drawable.col_19, R.drawable.col_20,
            R.drawable.col_21, R.drawable.col_22, R.drawable.col_23, R.drawable.col_24,
            R.drawable.col_25, R.drawable.col_26, R.drawable.col_27, R.drawable.col_28,
            R.drawable.col_29, R.drawable.col_30, R.drawable.col_31, R.drawable.col_32,
            R.drawable.col_33, R.drawable.col_34, R.drawable.col_35, R.drawable.col_36,
            R.drawable.col_37, R.drawable.col_38, R.drawable.col_39, R.drawable.col_40
    };

    /** Font icons; each maps to one file in assets/fonts. */
    public static final int[] fontIcons = {
            R.drawable.f_allright, R.drawable.f_bebas, R.drawable.f_boldbrush, R.drawable.f_boom,
            R.drawable.f_brocha, R.drawable.f_burn, R.drawable.f_cutie, R.drawable.f_days,
            R.drawable.f_friday, R.drawable.f_grand, R.drawable.f_hamurz, R.drawable.f_hanging,
            R.drawable.f_keep, R.drawable.f_lobster, R.drawable.f_ordner, R.drawable.f_peas,
            R.drawable.f_phage, R.drawable.f_protes, R.drawable.f_simplifica, R.drawable.f_sketch,
            R.drawable.f_swag, R.drawable.f_varsity
    };

    /** Mirror layouts; the list position is the applyPipLayout index (0 to 5). */
    public static final int[] mirrorLayouts = {
            R.drawable.layout_mirror_01, R.drawable.layout_mirror_02, R.drawable.layout_mirror_03,
            R.drawable.layout_mirror_04, R.drawable.layout_mirror_05, R.drawable.layout_mirror_06
    };

    /** Collage layouts; the list position is the apply*PhotoLayout index. */
    public static final int[] twoPhotoLayouts = {
            R.drawable.layout_two_01, R.drawable.layout_two_02
    };

    public static final int[] threePhotoLayouts = {
            R.drawable.layout_three_01, R.drawable.layout_three_02, R.drawable.layout_three_03,
            R.drawable.layout_three_04, R.drawable.layout_three_05, R.drawable.layout_three_06
    };

    public static final int[] fourPhotoLayouts = {
            R.drawable.layout_four_01, R.drawable.layout_four_02, R.drawable.layout_four_03,
            R.drawable.layout_four_04, R.drawable.layout_four_05
    };

    /** Square's backgrounds: the blurred photo first, then the colour swatches. */
    public static final int[] backgrounds = withFirst(R.drawable.blur_01, colorIcons);

    private static int[] withFirst(int first, int[] rest) {
        int[] all = new int[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}
