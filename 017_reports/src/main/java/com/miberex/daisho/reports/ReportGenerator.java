/*
 * Runs BIRT report designs and returns the result either as an HTML string or as the path of a
 * temporary PDF file. The constructor starts the BIRT platform and builds one report engine, which
 * every later generation call reuses. Each call opens the design file, turns the argument map into
 * render options, and runs and renders in a single task. Every BIRT call sits between
 * BirtRegistryProvider.enter and exit, and IO or engine failures come back as a small HTML error
 * page rather than as an exception.
 */
package com.miberex.daisho.reports;

import com.miberex.daisho.reports.views.ReportPreviewView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;

public class ReportGenerator {
	private static final Logger log = Logger.getLogger(ReportGenerator.class);

	public static enum ReportType {
		PDF, HTML,
	}

	public static final String LOG_LOCATION = "";
	private final IReportEngine engine;

	/**
	 * A startup failure is only logged, and engine creation still goes ahead under the registry
	 * bracket.
	 */
	public ReportGenerator(ReportPreviewView reportPreviewView) {
		EngineConfig config = new EngineConfig();

		try {
			BirtRegistryProvider.startup(config);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// The flag returned by enter is handed back to exit in the finally block, so the bracket
		// is closed even if the factory lookup or engine creation throws.
		boolean before = BirtRegistryProvider.enter();
		try {
			IReportEngineFactory factory = (IReportEngineFactory)
				Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY);
			engine = factory.createReportEngine(config);
		} finally {
			BirtRegistryProvider.exit(before);
		}
	}

	public String generateReport(String reportLocation,
			HashMap<E_ReportArgs, String> args, ReportType type) {
		boolean before = BirtRegistryProvider.enter();
		try {
			FileInputStream reportFile = new FileInputStream(reportLocation);

			IReportRunnable design;
			// The stream is closed as soon as the design has been parsed, whether or not parsing
			// succeeded.
			try {
				design = engine.openReportDesign(reportFile);
			} finally {
				reportFile.close();
			}

			// Run the report
			IRunAndRenderTask report = engine.createRunAndRenderTask(design);

			IRenderOption options = new HTMLRenderOption();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			options.setOutputStream(output);
			// Each argument becomes a render option named after its enum constant, for example
			// START_TIME mapped to a millisecond string. A null map adds no options.
			if (args != null) {
				for (E_ReportArgs key : args.keySet()) {
					options.setOption(key.toString(), args.get(key));
				}
			}

			String reportOut;
			switch (type) {
			case PDF:
				// PDF output goes to a temp file that is deleted at JVM exit, and the returned
				// string is that file's absolute path, not its content.
				File reportPdf = File.createTempFile("daisho_report_", ".pdf");
				reportPdf.deleteOnExit();
				options.setOutputFileName(reportPdf.getAbsolutePath());
				options.setOutputFormat("pdf");
				runReport(report, options);
				reportOut = reportPdf.getAbsolutePath();
				break;

			case HTML:
			default:
				options.setOutputFormat("html");
				runReport(report, options);
				// HTML is rendered into the in-memory stream and then decoded as UTF-8.
				reportOut = output.toString("UTF-8");
				break;
			}
			return reportOut;
		} catch (IOException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return "<html><body><h2>Error:</h2><p>"+e.getMessage()+"</p></body></html>";
		} catch (EngineException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return "<html><body><h2>Error:</h2><p>"+e.getMessage()+"</p></body></html>";
		} finally {
			BirtRegistryProvider.exit(before);
		}
	}

	public String generateHtmlReport(String reportLocation,
			HashMap<E_ReportArgs, String> args) {
		return generateReport(reportLocation, args, ReportType.HTML);
	}

	public String generatePdfReport(String reportLocation,
			HashMap<E_ReportArgs, String> args) {
		return generateReport(reportLocation, args, ReportType.PDF);
	}

	/**
	 * The task is run with the given options and then closed, so each task serves exactly one
	 * render.
	 */
	private void runReport(IRunAndRenderTask report, IRenderOption options)
				throws EngineException {
		report.setRenderOption(options);
		report.run();
		report.close();
	}
}
