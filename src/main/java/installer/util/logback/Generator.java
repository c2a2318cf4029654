/*
 * Writes a logback XML configuration to the path in the second argument, driven by installation
 * properties that DMPProp.load reads from the first. The platform in DMPProp.OSDS_2 picks a
 * layout. The new layout takes the log directory from DMPProp.LogPath and loads an enovia.ini
 * property file. The old layout leaves the directory to MX_TRACE_FILE_PATH and names each active
 * log file. A main rolling appender feeds root, and crawler appenders serve two named loggers.
 * Without -fcsinstall, monitoring and audit appenders and optional includes follow. Bad usage
 * exits 100 and any failure exits 1.
 */
package installer.util.logback;

import installer.util.Common;
import installer.util.DMPProp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generates the logback.xml file based on CSRInstall.info.
 *
 */
public class Generator {

  public static void main(String[] args) {
    // Check if it is valid argument.
    if (args.length < 2 || args.length > 3) {
      System.out.println("Usage: generate logback.xml based on CSRInstall.info");
      System.out.println(" java " + Generator.class.getName() + " CSRInstall.info_path logback.xml_path [-fcsinstall]");
      System.exit(100);
    }
    
    // with -fcsinstall the monitoring and audit log sections and the includes are omitted
    boolean fcsinstall = (args.length == 3) && args[2].equals("-fcsinstall");

    // Load CSRInstall.info
    DMPProp.load(args[0]);

    // Open output logback.xml file.
    File file = new File(args[1]);

    PrintWriter writer;
    try {
      // A missing file is created; an existing one must be a regular writable file, which
      // FileWriter then truncates so its content is fully replaced.
      if (!file.exists()) {
        file.createNewFile();
      } else if (!file.isFile() || !file.canWrite()) {
        System.out.println("ERROR: output file '" + args[1] + "' cannot open for writing.");
        System.exit(1);
      }
      writer = new PrintWriter(new FileWriter(file));

      // prepare the replacement
      boolean bnewLayout = false;
      // Only intel_a and win_b64 get the new layout; every other OSDS value keeps the old one.
      if (DMPProp.OSDS_2 == Common.OSDS.intel_a || DMPProp.OSDS_2 == Common.OSDS.win_b64) {
        bnewLayout = true;
      }
      // The regex \\\\ matches one backslash, so C:\logs\srv becomes C:/logs/srv; in the old
      // layout the directory stays a variable that logback resolves when it reads the file.
      String logdir = bnewLayout ? DMPProp.LogPath.replaceAll("\\\\", "/") : "${MX_TRACE_FILE_PATH}";
      

      // Begin generation

      // XML header
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      
      // scan makes logback recheck this file every 30 seconds, so edits to the generated file
      // apply without a restart.
      writer.println("<configuration scan=\"true\" scanPeriod=\"30 seconds\">");
      
      // don't need property variables on environment but on logback.xml itself for new layout
      if (bnewLayout) {
        // BinPath gets the same backslash-to-slash conversion as logdir.
        writer.println("  <property file=\"" + DMPProp.BinPath.replaceAll("\\\\", "/") + "/enovia.ini\"/>");
      }
 
      writer.println("<!-- Stop output INFO at start -->");
      // NopStatusListener discards logback's own status messages.
      writer.println("  <statusListener class=\"ch.qos.logback.core.status.NopStatusListener\" />");
      writer.println("");
      writer.println("");
      // Defines ${kernelName}, used in several file names below, from the named class when the
      // configuration loads.
      writer.println("  <define name=\"kernelName\" class=\"com.matrixone.util.KernelPropertyDefiner\"/>");
      writer.println("");
      writer.println("  <appender name=\"ROLLING\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">");
      writer.println("");
// The file element is written only for the old layout
      if( !bnewLayout ) {
        // ${MX_TRACE_FILE_NAME:-3DXServer} falls back to 3DXServer when the variable is unset;
        // with kernelName K the active file is logdir/3DXServer_K.log.
        writer.println("    <file>" + logdir + "/${MX_TRACE_FILE_NAME:-3DXServer}_${kernelName}.log</file>");
        writer.println("");
      }
      // Without a file element, as in the new layout, logback writes the current log directly
      // under the name built from fileNamePattern.
      writer.println("    <rollingPolicy class=\"ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy\">");
      writer.println("");
      writer.println("      <!-- rollover daily -->");
      // Archives roll on each UTC date and, within a day, each time the file passes 64MB, with %i
      // counting 0, 1, 2; the .zip suffix makes logback compress rolled files. No maxHistory is
      // set here, so archives are not deleted by age.
      writer.println("      <fileNamePattern>" + logdir
              + "/${MX_TRACE_FILE_NAME:-3DXServer}_${kernelName}_%d{yyyy-MM-dd, UTC}_%i.log.zip</fileNamePattern>");
      writer.println("");
      writer.println("      <!-- or whenever the file size reaches 64MB -->");
      writer.println("      <maxFileSize>64MB</maxFileSize>");
      writer.println("");
      writer.println("    </rollingPolicy>");
      writer.println("");
      writer.println("    <encoder>");
      // Timestamps here are in GMT; the thread column is padded to 24 characters and the logger
      // name to 36.
      writer.println("      <pattern>%d{yyyy-MM-dd HH:mm:ss.SSS,GMT} | %-24([%thread]) | %-5level | %-36logger{36} | %marker | %X{sessionId} | %X{requestId} | %msg%n%ex</pattern>");
      writer.println("    </encoder>");
      writer.println("");
      writer.println("  </appender>");
      writer.println("");
      writer.println("");
      // Root at info serves every logger without its own setting; loggers below with additivity
      // FALSE do not reach ROLLING.
      writer.println("  <root level=\"info\">");
      writer.println("");
      writer.println("    <appender-ref ref=\"ROLLING\" />");
      writer.println("");
      writer.println("  </root>");
      writer.println("");
      writer.println("  <appender name=\"RollingIndexCrawlerFull\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">");

    // The file element is written only for the old layout
    if( !bnewLayout ) {
      writer.println("    <file>" + logdir
              + "/${MX_TRACE_FILE_NAME:-Netvibes_${kernelName}}_IndexCrawlerFull.log</file>");
    }

    writer.println("    <rollingPolicy class=\"ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy\">");
    writer.println("      <fileNamePattern>" + logdir
            + "/${MX_TRACE_FILE_NAME:-Netvibes_${kernelName}}_IndexCrawlerFull_%d{yyyy-MM-dd, UTC}_%i.log.zip</fileNamePattern>");
    writer.println("      <maxFileSize>64MB</maxFileSize>");
    // maxHistory 40 keeps 40 rollover periods, with daily rolling 40 days, and deletes older
    // crawler archives.
    writer.println("      <maxHistory>40</maxHistory>");
    writer.println("    </rollingPolicy>");
    writer.println("    <append>true</append>");
    writer.println("    <encoder>");
    writer.println("      <pattern>%d{yyyy-MM-dd HH:mm:ss.SSS,UTC} | %-45([%thread]) | %-5level | %-12logger{36} | %marker | %class{} | %msg%n%ex</pattern>");
    writer.println("    </encoder>");
    writer.println("  </appender>");
    writer.println("");
    // additivity FALSE keeps BaseDetailedLog events out of root's ROLLING file, so they land only
    // in the full crawler log.
    writer.println("  <logger name=\"BaseDetailedLog\" level=\"INFO\" additivity=\"FALSE\" >");
    writer.println("    <appender-ref ref=\"RollingIndexCrawlerFull\" />");
    writer.println("  </logger>");
    writer.println("");
    writer.println("  <appender name=\"RollingIndexCrawlerMinimal\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">");

    // The file element is written only for the old layout
    if( !bnewLayout ) {
      writer.println("    <file>" + logdir
              + "/${MX_TRACE_FILE_NAME:-Netvibes_${kernelName}}_IndexCrawlerMinimal.log</file>");
    }
      
      writer.println("    <rollingPolicy class=\"ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy\">");
      writer.println("      <fileNamePattern>" + logdir
              + "/${MX_TRACE_FILE_NAME:-Netvibes_${kernelName}}_IndexCrawlerMinimal_%d{yyyy-MM-dd, UTC}_%i.log.zip</fileNamePattern>");
      writer.println("      <maxFileSize>64MB</maxFileSize>");
      writer.println("      <maxHistory>40</maxHistory>");
      writer.println("    </rollingPolicy>");
      writer.println("    <append>true</append>");
      writer.println("    <encoder>");
      writer.println("      <pattern>%d{yyyy-MM-dd HH:mm:ss.SSS,UTC} | %-45([%thread]) | %-5level | %-12logger{36} | %marker | %class{} | %msg%n%ex</pattern>");
      writer.println("    </encoder>");
      writer.println("  </appender>");
      writer.println("");
      // OverviewLog feeds both crawler appenders, so each of its events appears in the minimal and
      // the full log.
      writer.println("  <logger name=\"OverviewLog\" level=\"INFO\" additivity=\"FALSE\" >");
      writer.println("    <appender-ref ref=\"RollingIndexCrawlerMinimal\" />");
      writer.println("    <appender-ref ref=\"RollingIndexCrawlerFull\" />");
      writer.println("  </logger>");
      writer.println("");
      // The block closes just before </configuration> is written, so all five includes fall inside
      // it despite the uneven indentation.
      if( !fcsinstall )
      {
        writer.println("  <appender name=\"HttpMonitoring\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">");

    // The file element is written only for the old layout
    if( !bnewLayout ) {
      writer.println("    <file>" + logdir
              + "/${MX_TRACE_FILE_NAME:-3DXServer}_HttpMonitoring.log</file>");
    }
      
        writer.println("    <rollingPolicy class=\"ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy\">");
        // The yyyy-MM-dd_HH date pattern makes monitoring archives roll every UTC hour as well as
        // at 64MB.
        writer.println("      <fileNamePattern>" + logdir
                + "/${MX_TRACE_FILE_NAME:-3DXServer}_HttpMonitoring_%d{yyyy-MM-dd_HH, UTC}_%i.log.zip</fileNamePattern>");
        writer.println("      <maxFileSize>64MB</maxFileSize>");
        writer.println("    </rollingPolicy>");
        // LayoutWrappingEncoder delegates formatting to the JsonLayout class, and MDCKeys is set
        // as a property on that layout.
        writer.println("    <encoder class=\"ch.qos.logback.core.encoder.LayoutWrappingEncoder\">");
        writer.println("      <layout class=\"com.dassault_systemes.i3dx.monitoring.logger.JsonLayout\" >");
        writer.println("        <MDCKeys>requestId,serviceName,startTime,frameContextId,sessionId,endTime,userName,role,serverProcess,url,httpMethod,requestSize,tenant,statusCode,clientStepName,odtName,clientStack,authentication</MDCKeys>");
        writer.println("      </layout>");
        writer.println("    </encoder>");
        writer.println("  </appender>");
        writer.println("");
        // i3DXMonitoringServer events reach HttpMonitoring only through this appender, which holds
        // the reference to it.
        writer.println("  <appender name=\"DelayHttpMonitoring\" class=\"com.dassault_systemes.i3dx.monitoring.logger.MonitoringAppender\">");
        writer.println("    <appender-ref ref=\"HttpMonitoring\" />");
        writer.println("  </appender>");
        writer.println("");
        writer.println("");
        // DEBUG lets debug events through on this logger, below root's info threshold.
        writer.println("  <logger name=\"i3DXMonitoringServer\" level=\"DEBUG\" additivity=\"FALSE\" >");
        writer.println("    <appender-ref ref=\"DelayHttpMonitoring\" />");
        writer.println("  </logger>");
        writer.println("");
        writer.println("  <appender name=\"KernelMonitoring\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">");

    // The file element is written only for the old layout
    if( !bnewLayout ) {
      writer.println("    <file>" + logdir
              + "/${MX_TRACE_FILE_NAME:-3DXServer}_KernelMonitoring.log</file>");
    }
      
        writer.println("    <rollingPolicy class=\"ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy\">");
        writer.println("      <fileNamePattern>" + logdir
                + "/${MX_TRACE_FILE_NAME:-3DXServer}_KernelMonitoring_%d{yyyy-MM-dd_HH, UTC}_%i.log.zip</fileNamePattern>");
        writer.println("      <maxFileSize>64MB</maxFileSize>");
        writer.println("    </rollingPolicy>");
        writer.println("    <encoder>");
        // Only the message and a newline are written, so kernel monitoring lines carry no
        // timestamp or level of their own.
        writer.println("      <pattern>%msg%n</pattern>");
        writer.println("    </encoder>");
        writer.println("  </appender>");
        writer.println("");
        writer.println("");
        writer.println("  <logger name=\"i3DXMonitoringKernel\" level=\"DEBUG\" additivity=\"FALSE\" >");
        writer.println("    <appender-ref ref=\"KernelMonitoring\" />");
        writer.println("  </logger>");
        writer.println("");
        writer.println("  <appender name=\"i3DXAuditLogAppender\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">");
  
      // The file element is written only for the old layout
      if( !bnewLayout ) {
        writer.println("    <file>" + logdir
                     + "/${MX_TRACE_FILE_NAME:-3DXServer}_i3DXAuditLog.log</file>");
      }
      
        writer.println("    <rollingPolicy class=\"ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy\">");
        writer.println("      <fileNamePattern>" + logdir
                + "/${MX_TRACE_FILE_NAME:-3DXServer}_i3DXAuditLog_%d{yyyy-MM-dd_HH, UTC}_%i.log.zip</fileNamePattern>");
        writer.println("      <maxFileSize>64MB</maxFileSize>");
        writer.println("    </rollingPolicy>");
        writer.println("    <encoder>");
        writer.println("      <pattern>%msg%n</pattern>");
        writer.println("    </encoder>");
        writer.println("  </appender>");
        writer.println("");
        writer.println("");
        // Like the monitoring loggers, audit events stay out of ROLLING and go only to their own
        // hourly file.
        writer.println("  <logger name=\"i3DXAuditLog\" level=\"INFO\" additivity=\"FALSE\" >");
        writer.println("    <appender-ref ref=\"i3DXAuditLogAppender\" />");
        writer.println("  </logger>");
  
  
      // optional="true" makes logback skip an include whose resource cannot be found instead of
      // reporting an error.
      writer.println("  <include optional=\"true\" resource=\"../classes/SMASLMLoggingConfig.xml\" />");
      writer.println("  <include optional=\"true\" resource=\"../classes/ENOIEFLoggingConfig.xml\" />");
      writer.println("  <include optional=\"true\" resource=\"../classes/logback.cv.xml\" />");
      writer.println("  <include optional=\"true\" resource=\"../classes/RIPE/resources/ENORelNavLoggingConfig.xml\" />");
      writer.println("  <include optional=\"true\" resource=\"../classes/ExperiencesWebModellingLoggingConfiguration.xml\" />");
      }
      writer.println("</configuration>");
      writer.println("");
      writer.close();
      // PrintWriter keeps write errors to itself; report them like any other I/O failure.
      if (writer.checkError()) {
        throw new IOException("cannot write " + file);
      }

      // Set file access mode.
      file.setReadable(true, false);
      file.setWritable(true);
      file.setExecutable(true, false);
    } catch (Exception e) {
      // Any failure, including the IOException thrown above, is printed and turns into exit status
      // 1.
      System.out.println(e);
      System.exit(1);
    }
  }
}
