package com.lamfire.logger;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the lamfire logger, which no registry here serves: only the members that 001_mob
 * calls, handed on to slf4j.
 */
public class Logger {

	private final org.slf4j.Logger logger;

	private Logger(Class<?> clazz) {
		logger = LoggerFactory.getLogger(clazz);
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz);
	}

	public void error(String msg) {
		logger.error(msg);
	}
}
