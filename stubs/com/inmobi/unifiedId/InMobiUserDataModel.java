// Stand-in for the InMobi SDK's InMobiUserDataModel: the user data pushed to the unified id service
// (only extras are used here), made through its Builder.
package com.inmobi.unifiedId;

import java.util.HashMap;

public final class InMobiUserDataModel {
    private final HashMap<String, String> extras;

    private InMobiUserDataModel(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public static final class Builder {
        private HashMap<String, String> extras;

        public Builder extras(HashMap<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public InMobiUserDataModel build() {
            return new InMobiUserDataModel(extras);
        }
    }
}
