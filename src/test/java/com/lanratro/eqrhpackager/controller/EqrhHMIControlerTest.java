/*
 * Checks that the controller returns each added model by its fully qualified class name, built
 * here at run time, and keeps two models of different classes apart.
 */
package com.lanratro.eqrhpackager.controller;

import static org.junit.Assert.assertSame;

import com.lanratro.eqrhpackager.data.Configuration;
import com.lanratro.eqrhpackager.data.PackagerProperties;

import org.junit.Test;

public class EqrhHMIControlerTest {

	@Test
	public void modelIsFoundByAClassNameBuiltAtRunTime() {
		EqrhHMIControler controller = new EqrhHMIControler();
		PackagerProperties props = new PackagerProperties();
		Configuration conf = new Configuration();
		controller.addModel(props);
		controller.addModel(conf);
		String packageName = Configuration.class.getPackageName();
		assertSame(conf, controller.getModel(packageName + ".Configuration"));
		assertSame(props, controller.getModel(packageName + ".PackagerProperties"));
	}
}
