// Stand-in for Matisse's MimeType: the two media kinds the picker is asked for.
package com.zhihu.matisse;

import java.util.Collections;
import java.util.Set;

public enum MimeType {
    IMAGE("image/*"), VIDEO("video/*");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> ofImage() {
        return Collections.singleton(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return Collections.singleton(VIDEO);
    }
}
