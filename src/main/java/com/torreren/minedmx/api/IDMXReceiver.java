package com.torreren.minedmx.api;

/**
 * Interface for blocks that receive DMX data.
 */
public interface IDMXReceiver {

    /**
     * Called when a DMX controller sends a new signal.
     *
     * @param data A byte array containing the DMX channel values for this fixture.
     */
    void receiveDMX(byte[] data);

    /**
     * Informs the block entity of its patching (starting channel).
     *
     * @param startChannel The first DMX channel this fixture listens to.
     */
    void setStartChannel(int startChannel);

    /**
     * How many consecutive channels the fixture uses from its start channel.
     */
    int getChannelCount();

    String getFixtureType();
}
