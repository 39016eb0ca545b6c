// Stand-in for Xiaomi MiPush (com.xiaomi.channel.commonutils.logger.LoggerInterface): a small
// working replacement of the called members only.
package com.xiaomi.channel.commonutils.logger;

/**
 * Where the push client writes its log lines.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
