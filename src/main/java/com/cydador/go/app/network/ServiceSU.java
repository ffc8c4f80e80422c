package com.cydador.go.app.network;

/**
 * The resource service; its replies reach a Messenger through ResourceResultSender.
 */
public class ServiceSU extends NettyService {
}
