package com.belbevik.beiguo.service;

interface IRemoteAudioService {
	int getDuration();
	int getCurrentPosition();
	void pause();
	void seek(int percent);
	void start();
	void stop();
	int getState();
}
