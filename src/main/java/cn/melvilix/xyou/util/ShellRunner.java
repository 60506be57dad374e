package cn.melvilix.xyou.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class ShellRunner
{

    public static class CommandResult
    {
        public int    exitCode;
        public String output;
        public String error;

        public CommandResult(int exitcode, String output, String error)
        {
            this.exitCode = exitcode;
            this.output = output;
            this.error = error;
        }
    }

    /**
     * Runs a single command and always captures its output.
     */
    public static CommandResult runCommand(String cmd, boolean sudo)
    {
        return runCommands(new String[]{ cmd }, sudo, true);
    }

    /**
     * Runs list of commands
     *
     * @param cmd       - list of commands to run
     * @param sudo      - specifies super user
     * @param outputNeeded - specifies need for capturing output to a string
     */
    public static CommandResult runCommands(String[] cmd, boolean sudo, boolean outputNeeded)
    {
        if (cmd == null || cmd.length == 0)
            return new CommandResult(-1, null, null);

        Process p = null;
        DataOutputStream os = null;
        BufferedReader outputReader = null;
        BufferedReader errorReader = null;
        StringBuilder output = null;
        StringBuilder error = null;

        int exitcode = -1;

        try
        {
            // One shell process receives every command on stdin, so earlier commands affect later
            // ones (working directory, variables). With sudo the shell is started through "su".
            p = Runtime.getRuntime().exec(sudo ? "su" : "sh");
            os = new DataOutputStream(p.getOutputStream());

            for (String c : cmd)
            {
                // Null entries are skipped rather than ending the batch.
                if (c == null) continue;

                // Uses the platform default charset, while output is read back as UTF-8.
                os.write(c.getBytes());
                os.writeBytes("\n");
                os.flush();
            }

            // Without this final exit the shell keeps waiting on stdin and waitFor never returns.
            os.writeBytes("exit\n");
            os.flush();

            if (outputNeeded)
            {
                output = new StringBuilder();
                error = new StringBuilder();
                outputReader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream(), "UTF-8"));

                String line;
                // Line breaks are dropped, so multi-line output comes back joined into one string.
                while ((line = outputReader.readLine()) != null)
                {
                    output.append(line);
                }

                while ((line = errorReader.readLine()) != null)
                {
                    error.append(line);
                }
            }

            // Waited for after the output is read, so a full pipe can't stall the shell. This is the
            // exit status of the shell, which normally reflects the last command run.
            exitcode = p.waitFor();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closed and destroyed on every path, so the process never outlives the call.
            IoUtils.closeQuietly(os, outputReader, errorReader);

            if (p != null) p.destroy();
        }

        return new CommandResult(exitcode, output == null ? null : output.toString(), error == null ? null : error.toString());
    }
}
