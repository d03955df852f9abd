/*
 * Stand-in for the controller (stubs/controller): the real controller cannot be had.
 */
package com.telnovia.desktop.stubs.controller;

import com.telnovia.sig.desktop.controller.ExternalLink;
import com.telnovia.sig.desktop.controller.LicensedToolsConfig;
import com.telnovia.sig.desktop.controller.services.analysis.Event;
import com.telnovia.sig.desktop.controller.services.analysis.Occurrence;
import com.telnovia.sig.desktop.controller.services.analysis.Position;
import com.telnovia.sig.desktop.controller.services.analysis.Range;
import com.telnovia.sig.desktop.controller.services.analysis.Severity;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Component;
import com.telnovia.sig.desktop.controller.v1.services.analysis.CoverityIssue;
import com.telnovia.sig.desktop.controller.v1.services.analysis.Issue;
import com.telnovia.sig.desktop.controller.v1.services.analysis.IssueId;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's whole "analysis": one simple rule per domain.
 * SAST: a line that assigns a quoted string literal to a name containing "password".
 * SCA: each {@code <dependency>} of a {@code pom.xml} is a component.
 */
final class Rules {
    private static final Pattern ASSIGNMENT = Pattern.compile("([A-Za-z_$][\\w$]*)\\s*(?::=|=)(?!=)\\s*([\"'])");
    private static final Pattern DEPENDENCY = Pattern.compile("<dependency>(.*?)</dependency>", Pattern.DOTALL);
    private static final long MAX_FILE_SIZE = 4L * 1024 * 1024;

    private Rules() {
    }

    static LicensedToolsConfig.ToolDomainType domainOf(final LicensedToolsConfig.Type tool) {
        return tool == LicensedToolsConfig.Type.Blackduck ? LicensedToolsConfig.ToolDomainType.SCA : LicensedToolsConfig.ToolDomainType.SAST;
    }

    /** Runs the rule of the tool's domain on one file. */
    static List<Issue> scan(final Path file, final LicensedToolsConfig.Type tool, final Issue.Builder template) throws IOException {
        if (domainOf(tool) == LicensedToolsConfig.ToolDomainType.SCA) {
            return "pom.xml".equals(file.getFileName().toString()) ? dependencies(file, tool, template) : List.of();
        }
        return passwords(file, tool, template);
    }

    private static List<String> textLines(final Path file) throws IOException {
        if (Files.size(file) > MAX_FILE_SIZE) {
            return List.of();
        }
        final byte[] bytes = Files.readAllBytes(file);
        for (int i = 0; i < Math.min(bytes.length, 8000); i++) {
            if (bytes[i] == 0) {
                return List.of();
            }
        }
        return new String(bytes, StandardCharsets.UTF_8).lines().toList();
    }

    private static List<Issue> passwords(final Path file, final LicensedToolsConfig.Type tool, final Issue.Builder template) throws IOException {
        final List<Issue> issues = new ArrayList<>();
        final List<String> lines = textLines(file);
        // Sigma reports 0-based lines and ranges (the plug-in adds 1), Coverity 1-based single lines.
        final int offset = tool == LicensedToolsConfig.Type.Sigma ? 1 : 0;
        for (int i = 0; i < lines.size(); i++) {
            final Matcher matcher = ASSIGNMENT.matcher(lines.get(i));
            while (matcher.find()) {
                final String name = matcher.group(1);
                if (!name.toLowerCase(Locale.ROOT).contains("password")) {
                    continue;
                }
                final int line = i + 1;
                final int closing = lines.get(i).indexOf(matcher.group(2), matcher.end());
                final int endColumn = closing < 0 ? lines.get(i).length() : closing + 1;
                final String id = State.hash(tool + "|" + file + "|" + line + "|" + name);
                final Range range = Range.newBuilder()
                        .setStart(Position.newBuilder().setLine(line - offset).setColumn(matcher.start(1)))
                        .setEnd(Position.newBuilder().setLine(line - offset).setColumn(endColumn)).build();
                final Occurrence occurrence = Occurrence.newBuilder()
                        .setType(Occurrence.Type.newBuilder()
                                .setType("hardcoded_password")
                                .setName("Hard-coded password")
                                .setCategory("Security")
                                .setDescription("A string literal is assigned to \"" + name + "\", so the password is kept in the source.")
                                .setLocalEffect("Anyone who can read the source can read the password.")
                                .addExternalLinks(ExternalLink.newBuilder().setLinkType("CWE").setDisplayText("CWE-259")
                                        .setUrl("https://cwe.mitre.org/data/definitions/259.html")))
                        .setFilePath(file.toString())
                        .setLineNumber(line - offset)
                        .setRemediationAdvice("Read the password from a protected configuration or secret store instead.")
                        .addEvents(Event.newBuilder()
                                .setEventType(Event.Type.MainEvent)
                                .setEventNumber(1)
                                .setEventDescription("\"" + name + "\" is assigned a string literal.")
                                .setFilePath(file.toString())
                                .setLineNumber(line)
                                .setLocation(range))
                        .build();
                issues.add(template.clone()
                        .setTool(LicensedToolsConfig.newBuilder().setType(tool).setToolDomain(LicensedToolsConfig.ToolDomainType.SAST))
                        .setCoverity(CoverityIssue.newBuilder()
                                .setIssueId(id)
                                .setExternalIssueId(id)
                                .setSeverity(Severity.High)
                                .addOccurrences(occurrence))
                        .build());
            }
        }
        return issues;
    }

    private static List<Issue> dependencies(final Path pom, final LicensedToolsConfig.Type tool, final Issue.Builder template) throws IOException {
        final List<Issue> issues = new ArrayList<>();
        final String text = String.join("\n", textLines(pom));
        final Matcher matcher = DEPENDENCY.matcher(text);
        while (matcher.find()) {
            final String block = matcher.group(1);
            final String name = element(block, "groupId") + ":" + element(block, "artifactId");
            final String version = element(block, "version");
            final int line = (int) text.substring(0, matcher.start()).chars().filter(c -> c == '\n').count() + 1;
            final String id = State.hash(tool + "|" + pom + "|" + name);
            issues.add(template.clone()
                    .setTool(LicensedToolsConfig.newBuilder().setType(tool).setToolDomain(LicensedToolsConfig.ToolDomainType.SCA))
                    .setComponent(Component.newBuilder()
                            .setId(Component.Id.newBuilder().setId(id))
                            .setComponentSeverity(Severity.Unknown)
                            .setName(name)
                            .setVersion(version)
                            .setDescription("Component: " + name + " " + version)
                            .addOccurrences(Component.ComponentOccurrence.newBuilder()
                                    .setOccurrenceId(IssueId.newBuilder().setId(id + "-1"))
                                    .setName(name)
                                    .setVersion(version)
                                    .setReferenceStyle(Component.ReferenceStyle.Direct)
                                    .setLocation(Component.Location.newBuilder().setPath(pom.toString()).setLineNumber(line))))
                    .build());
        }
        return issues;
    }

    private static String element(final String block, final String name) {
        final Matcher matcher = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(block);
        return matcher.find() ? matcher.group(1) : "";
    }
}
