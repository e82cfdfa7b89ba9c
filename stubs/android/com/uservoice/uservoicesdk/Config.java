// Stand-in for UserVoice's SDK (not served by any registry): the help site that UserVoice opens.
package com.uservoice.uservoicesdk;

public class Config {
    private final String site;

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }
}
