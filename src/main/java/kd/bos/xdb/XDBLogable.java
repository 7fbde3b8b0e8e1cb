package kd.bos.xdb;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives implementing classes the shared XDB logger.
 */
public interface XDBLogable {

	Logger log = LoggerFactory.getLogger("kd.bos.xdb");
}
