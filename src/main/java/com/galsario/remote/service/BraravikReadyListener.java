/*
 * Bridges command-list changes from BraravikCommandCenter into CloudService: each change posts a
 * task to the service's handler thread that removes the service's commandHandler from the command
 * center singleton.
 */
package com.galsario.remote.service;

import com.galsario.remote.braravik.BraravikCommandCenter;

class BraravikReadyListener implements BraravikCommandCenter.CommandListListener {
    final CloudService cloudService;

    BraravikReadyListener(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    @Override
    public void onCommandListChanged() {
        cloudService.handler.post(() -> {
            BraravikCommandCenter braravikCommandCenter = BraravikCommandCenter.getInstance();
            braravikCommandCenter.removeCommands(cloudService.commandHandler);
        });
    }

}
