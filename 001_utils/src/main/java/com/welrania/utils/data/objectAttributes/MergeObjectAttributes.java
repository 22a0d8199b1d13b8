/*
 * Command-line tool that loads several attribute XML files into one shared ObjectAttributes and
 * writes the combined result to one file. The first argument names the output and each later
 * argument an input. The inputs are parsed in order by a single reader that puts every value into
 * the same store.
 */
package com.welrania.utils.data.objectAttributes;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MergeObjectAttributes {

	private static final Logger log = LogManager.getLogger(MergeObjectAttributes.class);
	private MergeObjectAttributes() { }

	public static void main(final String[] args) throws IOException {
		final String outputFile = args[0];
		final String[] inputfiles = Arrays.copyOfRange(args, 1, args.length);

		log.info("outputfile: " + outputFile);
		log.info("inputfiles:");
		for (String inputfile : inputfiles) {
			log.info("\t" + inputfile);
		}

		final ObjectAttributes attributes = new ObjectAttributes();
		final ObjectAttributesXmlReader reader = new ObjectAttributesXmlReader(attributes);

		// Later files win: when two files give the same object id and attribute name, putAttribute
		// replaces the earlier value.
		for (String file : inputfiles) {
			log.info("reading : " + file);
			reader.parse(file);
		}

		log.info("writing attributes: " + outputFile);
		new ObjectAttributesXmlWriter(attributes).writeFile(outputFile);

		log.info("done");
	}

}
