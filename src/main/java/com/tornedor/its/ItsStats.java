/*
 * Holds one topic's publisher statistics and its subscribers' statistics, as built by
 * ItsCluster.stat. Either field may stay null.
 */
package com.tornedor.its;

import java.util.List;

/**
 * its节点统计数据
 *
 *
 */
public class ItsStats {

    private ItsStat pubStat;

    private List<ItsStat> subStats;

    public ItsStat getPubStat() {
        return pubStat;
    }

    public void setPubStat(ItsStat pubStat) {
        this.pubStat = pubStat;
    }

    public List<ItsStat> getSubStats() {
        return subStats;
    }

    public void setSubStats(List<ItsStat> subStats) {
        this.subStats = subStats;
    }
}
