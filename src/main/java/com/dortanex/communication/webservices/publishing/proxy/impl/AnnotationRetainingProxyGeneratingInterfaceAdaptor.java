/*
 * Rewrites a web service interface's bytecode into a public class that implements that interface
 * and forwards each method the interface declares to a delegate. Class and method annotations pass
 * through unchanged, so the proxy keeps @WebService, @Path and per-method markings. visit must run
 * first, because it records the interface name that every name helper reads. visitMethod then
 * hands each method to a DelegatingMethodAdaptor, and visitEnd appends a constructor, the delegate
 * field and a setter.
 */
package com.dortanex.communication.webservices.publishing.proxy.impl;

import javax.jws.WebMethod;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class AnnotationRetainingProxyGeneratingInterfaceAdaptor extends ClassAdapter implements Opcodes
{
    private String implementedInterfaceName;
    private String delegateFieldName = "delegate";

    public AnnotationRetainingProxyGeneratingInterfaceAdaptor(ClassVisitor classVisitor)
    {
        super(classVisitor);
    }

    @Override
    public void visit(final int version,
                      final int access,
                      final String intfName,
                      final String signature,
                      final String superName,
                      final String[] interfaces)
    {
        implementedInterfaceName = intfName;

        // Without ACC_INTERFACE or ACC_ABSTRACT the output is a concrete class, and its only
        // listed interface is the one being rewritten; superName, java/lang/Object for an
        // interface, becomes the superclass the constructor calls.
        super.visit(version, ACC_PUBLIC + ACC_SUPER,
                getGeneratedProxyTypeName(), signature, superName,
                new String[]{intfName});
    }

    @Override
    public MethodVisitor visitMethod(final int access, final String methodName, final String methodDesc, final String signature, final String[] exceptions)
    {
        // Each visited method becomes plain public, which drops ACC_ABSTRACT so it can carry the
        // forwarding body.
        MethodVisitor mv = cv.visitMethod(ACC_PUBLIC, methodName, methodDesc, signature, exceptions);
        if (mv != null)
        {

            final DelegatingMethodAdaptor delegatingAdaptor = new DelegatingMethodAdaptor(mv);
            delegatingAdaptor.setMethodName(methodName);
            delegatingAdaptor.setMethodDescription(methodDesc);
            delegatingAdaptor.setContainingClassType(getGeneratedProxyTypeName());
            delegatingAdaptor.setDelegateInterfaceType(getImplementedInterfaceName());
            delegatingAdaptor.setDelegateFieldName(delegateFieldName);
            return delegatingAdaptor;
        }
        else
        {
            return mv;
        }
    }

    /**
     * Every generated member must be added here, before super.visitEnd closes the class in the
     * writer.
     */
    public void visitEnd()
    {
        // build the proxy instantiation constructor
        final MethodVisitor proxyConstructor = super.visitMethod(ACC_PUBLIC, "<init>", "(" + getObjTypeRef(getImplementedInterfaceName()) + ")V", null, null);
        // The interface-typed parameter is what ASMPublishableProxyFactory looks up with
        // getConstructor.
        buildProxyConstructor(proxyConstructor);

        // build a private field to hold our delegate object
        final FieldVisitor fv = visitField(ACC_PRIVATE, delegateFieldName, getObjTypeRef(getImplementedInterfaceName()), null, null);
        fv.visitEnd();

        // setDelegate replaces the target after construction; being synchronized, it locks on the
        // proxy instance.
        MethodVisitor mv = super.visitMethod(ACC_PUBLIC + ACC_SYNCHRONIZED, "setDelegate",
                "(" + getObjTypeRef(getImplementedInterfaceName()) + ")V", null, null);
        buildDelegateSetter(mv);
        super.visitEnd();
    }

    private void buildDelegateSetter(final MethodVisitor mv)
    {
        // @WebMethod(exclude = true) keeps the setter from being published as a web service
        // operation.
        final AnnotationVisitor av = mv.visitAnnotation(Type.getDescriptor(WebMethod.class), true);
        av.visit("exclude", Boolean.TRUE);

        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        // Stores local slot 1, the argument, into this.delegate; both stack depth and locals peak
        // at 2, matching visitMaxs.
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitFieldInsn(PUTFIELD, getGeneratedProxyTypeName(), delegateFieldName, getObjTypeRef(getImplementedInterfaceName()));
        Label l1 = new Label();
        mv.visitLabel(l1);
        mv.visitInsn(RETURN);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLocalVariable("this", getObjTypeRef(getGeneratedProxyTypeName()), null, l0, l2, 0);
        mv.visitLocalVariable(delegateFieldName, getObjTypeRef(getImplementedInterfaceName()), null, l0, l2, 1);
        mv.visitMaxs(2, 2);
        mv.visitEnd();
    }

    private void buildProxyConstructor(final MethodVisitor mv)
    {
        mv.visitCode();

        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitVarInsn(ALOAD, 0);
        // The superclass constructor has to run before the field is written.
        mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
        Label l1 = new Label();
        mv.visitLabel(l1);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 1);
        mv.visitFieldInsn(PUTFIELD, getGeneratedProxyTypeName(), delegateFieldName, getObjTypeRef(getImplementedInterfaceName()));
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitInsn(RETURN);
        Label l3 = new Label();
        mv.visitLabel(l3);
        mv.visitLocalVariable("this", getObjTypeRef(getGeneratedProxyTypeName()), null, l0, l3, 0);
        mv.visitLocalVariable(delegateFieldName,getObjTypeRef(getImplementedInterfaceName()), null, l0, l3, 1);
        mv.visitMaxs(2, 2);
        mv.visitEnd();
    }

    String getImplementedInterfaceName()
    {
        return implementedInterfaceName;
    }

    String getGeneratedProxyTypeName()
    {
        // For interface com/x/Foo this yields ws/proxy/com/x/Foo, the slash form of the factory's
        // dotted name.
        return ProxyGenerationConstants.PROXY_PREFIX_BIN + getImplementedInterfaceName();
    }

    String getObjTypeRef(String objTypeName)
    {
        // Turns an internal name into a field descriptor, e.g. com/x/Foo becomes Lcom/x/Foo;.
        return "L" + objTypeName + ";";
    }

}
