package cn.bridaren.shuidi.ui.main.timeLime;

import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.main.timeLime.MediaCard.MediaCardType;

import java.util.ArrayList;

/**
 * Splits the media of a group into timeline cards, in order: the first media gets the full-size
 * cover card (kMediaCardI, which carries the group's counts), the rest go three to a card through
 * the square three-media layouts in turn; a remainder of two takes one row of two (kMediaCardG), a
 * remainder of one a single row-high card (kMediaCardH).
 */
public class MediasCardSplit {

    private static final MediaCardType[] kThreeMediaTypes = {
            MediaCardType.kMediaCardA, MediaCardType.kMediaCardD, MediaCardType.kMediaCardB, MediaCardType.kMediaCardE
    };

    public static void splitMedias(ArrayList<IMedia> medias, ArrayList<MediaCard> cards) {
        int count = medias.size();
        // No medias gives no cards, not even the cover.
        if (count == 0)
            return;
        cards.add(new MediaCard(MediaCardType.kMediaCardI, 0));
        int index = 1;
        int threeCards = 0;
        // E.g. 9 medias: cover at 0, card A at 1, card D at 4, then two remain and take G at 7.
        while (count - index >= 3) {
            // Types cycle A, D, B, E, so the fifth three-media card is A again.
            cards.add(new MediaCard(kThreeMediaTypes[threeCards % kThreeMediaTypes.length], index));
            ++threeCards;
            index += 3;
        }
        if (count - index == 2) {
            cards.add(new MediaCard(MediaCardType.kMediaCardG, index));
        } else if (count - index == 1) {
            cards.add(new MediaCard(MediaCardType.kMediaCardH, index));
        }
    }
}
