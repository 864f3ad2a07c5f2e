/*
 * Keeps the latest save string for ServerManager to send on pushToCloud, and passes load requests
 * with their callback to ServerManager.
 */
package com.sytera.pippop;

import com.sytera.core.CloudManager;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.scene.transitions.StringDelayedCode;

public class PipCloudManager implements CloudManager {

	private String m_Data;

	@Override
	public void setSaveData(String data) {
		m_Data = data;
	}

	@Override
	public void getCloudData(StringDelayedCode sdc) {
		ServerManager.loadSaveData(sdc);
	}

	@Override
	public void pushToCloud() {
		// Nothing is sent before data is set, and the string is kept after a push.
		if (m_Data != null) {
			ServerManager.sendSaveData(m_Data);
		}
	}

}
