/*
 * Reads java.util.logging configuration from logging.properties beside this class once, when the
 * class is initialized; an IOException is only printed.
 */
package com.uu.http.log;

import java.io.IOException;
import java.util.logging.LogManager;

/**
 * 加载时从classpath读取日志配置文件 com/uu/http/log/logging.properties
 */
public class LoadConfigFile {
	static{
		try {
			LogManager.getLogManager().readConfiguration(
					LoadConfigFile.class.getResourceAsStream("logging.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
