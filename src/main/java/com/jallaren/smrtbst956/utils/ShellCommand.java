/*
 * Runs shell commands in child processes. A lazily created singleton keeps one long-lived sh
 * process whose streams stay open until releaseInstance sends it exit. runCommandOnce starts a
 * fresh sh or su for each batch, feeds it the commands, drains its output and returns its exit
 * status. The static run methods do not touch the singleton's streams.
 */
package com.jallaren.smrtbst956.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShellCommand {

	private static ShellCommand mShellCommand = null;

	@SuppressWarnings("unused")
	private DataOutputStream mRootDataOutputStream;
	@SuppressWarnings("unused")
	private DataInputStream mRootDataInputStream;

	private DataInputStream mNonRootDataInputStream;
	private DataOutputStream mNonRootDataOutputStream;

	public static ShellCommand getInstance() {
		if (mShellCommand == null) {
			mShellCommand = new ShellCommand();
		}
		return mShellCommand;
	}

	/**
	 * This goes through getInstance, so a shell is created first if none exists yet.
	 */
	public static void releaseInstance() {
		getInstance().releaseShell();
	}

	private void releaseShell() {
		// 关闭非root用户输入输出流
		try {
			// Sending exit before closing lets the sh process end on its own; any IOException
			// stops the sequence and is only printed.
			mNonRootDataOutputStream.writeBytes("exit\n");
			mNonRootDataOutputStream.flush();
			mNonRootDataOutputStream.close();
			mNonRootDataInputStream.close();

			if (mRootDataOutputStream != null) {
				mRootDataOutputStream.writeBytes("exit\n");
				mRootDataOutputStream.flush();
				mRootDataOutputStream.close();
				mRootDataInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ShellCommand() {
		// 创建输入输出流
		createShellInstances();
	}

	private void createShellInstances() {
		createNonRootShellInstance();
		
	}

	private void createNonRootShellInstance() {
		try {
			// 关闭原有对象
			if (mNonRootDataOutputStream != null) {
				mNonRootDataOutputStream.close();
			}
			if (mNonRootDataInputStream != null) {
				mNonRootDataInputStream.close();
			}

			// stderr is merged into stdout, so one input stream carries both.
			Process process = new ProcessBuilder().command("sh")
					.redirectErrorStream(true).start();
			mNonRootDataOutputStream = new DataOutputStream(
					process.getOutputStream());
			mNonRootDataInputStream = new DataInputStream(
					process.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static enum UserTypeForRunCommandInShell {
		ROOT, NONROOT
	}
	/**
	 * Execute a command with the root permission.
	 * @param commands
	 * @return 0 corresponds to success
	 */
	public static int runShellCommandsUnderRoot(String... commands){
		return runCommandOnce(UserTypeForRunCommandInShell.ROOT, commands);
	}
	/**
	 * Execute a command with the non-root permission.
	 * @param commands
	 * @return 0 corresponds to success
	 */
	public static int runShellCommandsUnderNonRoot(String... commands) {
		return runCommandOnce(UserTypeForRunCommandInShell.NONROOT, commands);
	}
	public static int runCommandOnce(final UserTypeForRunCommandInShell userType, String... commands) {
		int ret;
		Process process = null;
		try {
			// ROOT starts su, so where su cannot be found the start throws IOException and the
			// method returns 255.
			String userCommand = userType==UserTypeForRunCommandInShell.NONROOT ? "sh":"su";
			process = new ProcessBuilder()
					.command(userCommand).redirectErrorStream(true).start();
			DataOutputStream dos = new DataOutputStream(process.getOutputStream());
			for (String cmd : commands) {
				dos.writeBytes(cmd + "\n");
			}
			// The trailing exit ends the shell, so waitFor returns the status of the last command,
			// or 0 when no commands were given.
			dos.writeBytes("exit\n");
			dos.flush();
			// The output is read to its end, so a full pipe cannot stall the shell before exit.
			byte[] output = new byte[4096];
			while (process.getInputStream().read(output) != -1) {
			}
			/*
			 * 如果执行成功，就返回 0
			 */
			ret = process.waitFor(); 
		} catch (NumberFormatException e) {
			// NumberFormatException maps to -1; IOException, an InterruptedException from waitFor
			// and anything else map to 255.
			e.printStackTrace();
			ret = -1;
		} catch (IOException e) {
			e.printStackTrace();
			ret = 255;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 255;
		} finally {
			// destroy runs on every path, so a shell left running after a failure is killed.
			if (process != null) {
				process.destroy();
			}
		}
		return ret;
	}
	
}
