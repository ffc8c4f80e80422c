package com.cydador.go.app.network;

/**
 * The account login service; its replies reach a Messenger through LoginResultSender.
 */
public class ServiceSD extends NettyService {
}
